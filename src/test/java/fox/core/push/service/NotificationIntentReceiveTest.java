/*
 * Checks that tapping a notification made by PushNative.createMessage starts the app's own package
 * in a new task. The tap must also send one PUSH_MESSAGE event carrying that notification's own
 * title and body. A listener is registered on YUEventBus under callback id "page" and is removed
 * after the test. Two notifications are made so the test can show that the older one's data, not
 * the newest, is delivered.
 */
package fox.core.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import fox.core.event.EventObject;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.proxy.system.natives.PushNative;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tapping a notification that the page created: the app comes forward and the page's listener gets "click".
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationIntentReceiveTest {

    @After
    public void tearDown() {
        // Removal is by callback id, matching setCallbackid("page") in the test.
        YUEventBus.getInstance().removeEventListener("page");
    }

    @Test
    public void tapDeliversThatNotificationsData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<JSONObject> events = new ArrayList<>();
        EventObject listener = new EventObject();
        listener.setEventName(YUEventType.PUSH_MESSAGE.getEventName());
        listener.setCallbackid("page");
        listener.setCallback((status, msg, data) -> events.add((JSONObject) data));
        YUEventBus.getInstance().addEventListener(listener);

        final List<String> ids = new ArrayList<>();
        for (String title : new String[]{"older", "newer"}) {
            // Each createMessage reply's data is a JSON string holding notificationId, the id
            // under which the NotificationManager shadow files the notification.
            new PushNative().call("createMessage", "{\"content\":\"" + title + " body\",\"options\":{\"title\":\"" + title + "\"}}",
                    (status, msg, data) -> ids.add(data.toString()));
        }
        int olderId = Integer.parseInt(new JSONObject(ids.get(0)).getString("notificationId"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the stored contentIntent replays the tap. Idling the main looper then lets the
        // activity start and the event post before the asserts.
        shadowOf(manager).getNotification(olderId).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName(), started.getComponent().getPackageName());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
        // not an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Exactly one event shows that the newer notification's intent was not fired as well.
        assertEquals(1, events.size());
        assertEquals("click", events.get(0).getString("messageType"));
        assertEquals("older", events.get(0).getString("title"));
        assertEquals("older body", events.get(0).getString("body"));
    }
}

/*
 * Robolectric tests that deliver JPush messages through LocalPushServer and check what the app
 * produces: JSON events for a listener registered on YUEventBus under the push-message event name,
 * strings posted on the default EventBus, a badge broadcast and alias toasts. setUp registers both
 * listeners before each test and tearDown removes them, and JUnit's fresh instance per test starts
 * both lists empty.
 */
package com.obnozo.jpush.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.LocalPushServer;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import fox.core.event.EventObject;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.proxy.system.natives.PushNative;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * JPush messages reaching the page through the app's receiver, delivered as the push service does.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
    private Application app;
    private final List<JSONObject> events = new ArrayList<>();
    private final List<String> busEvents = new ArrayList<>();

    /**
     * Collects every String posted on the default EventBus while this instance is registered.
     */
    @Subscribe
    public void onBusEvent(String event) {
        busEvents.add(event);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        JPushInterface.init(app);
        EventObject listener = new EventObject();
        listener.setEventName(YUEventType.PUSH_MESSAGE.getEventName());
        // The callback id "page" is also the key tearDown removes this listener by.
        listener.setCallbackid("page");
        listener.setCallback((status, msg, data) -> {
            try {
                // A parse failure becomes an AssertionError, so a non-JSON payload fails the test
                // at delivery.
                events.add(new JSONObject(data.toString()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        YUEventBus.getInstance().addEventListener(listener);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        YUEventBus.getInstance().removeEventListener("page");
        // Unregistering lets the default bus drop this instance, so later tests do not collect
        // into it.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void customMessageReachesThePageAsReceive() throws Exception {
        CustomMessage message = new CustomMessage();
        message.messageId = "m1";
        message.title = "收款";
        message.message = "到账50元";
        message.extra = "{\"orderId\":\"9\"}";
        LocalPushServer.sendCustomMessage(app, message);
        // Runs what the delivery posted to the main looper before the events are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // One event: the text arrives as body, the id as messageId, and the extra string parsed
        // into the messageData object.
        assertEquals(1, events.size());
        assertEquals("receive", events.get(0).getString("messageType"));
        assertEquals("到账50元", events.get(0).getString("body"));
        assertEquals("m1", events.get(0).getString("messageId"));
        assertEquals("9", events.get(0).getJSONObject("messageData").getString("orderId"));
    }

    @Test
    public void openedNotificationReachesThePageAsClick() throws Exception {
        // Set before the notification is sent, for the manufacturer-specific badge broadcast
        // checked below.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        NotificationMessage message = new NotificationMessage();
        message.msgId = "n1";
        message.notificationTitle = "收款";
        message.notificationContent = "到账8元";
        message.notificationExtras = "{\"orderId\":\"8\"}";
        LocalPushServer.sendNotification(app, message);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        // Picks the badge-update broadcast among all the app sent; get() fails the test if there
        // is none.
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.APPLICATION_MESSAGE_UPDATE".equals(i.getAction())).findFirst().get();
        assertEquals("2", badge.getStringExtra("android.intent.extra.update_application_message_text"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sends the notification's content intent as a tap would, looked up by the message's
        // notificationId.
        shadowOf(manager).getNotification(message.notificationId).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertEquals("click", events.get(0).getString("messageType"));
        assertEquals("n1", events.get(0).getString("messageId"));
        assertEquals("8", events.get(0).getJSONObject("messageData").getString("orderId"));
        // The open also posts the string click on the default EventBus.
        assertTrue(busEvents.contains("click"));
    }

    @Test
    public void aliasResultsReachThePage() {
        PushNative push = new PushNative();
        // Each callback expects status "0", and the result text shows up as a toast once the
        // looper runs.
        push.call("setAlias", "{\"alias\":\"shop1\"}", (status, msg, data) -> assertEquals("0", status));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设置别名成功", ShadowToast.getTextOfLatestToast());
        push.call("deleteAlias", "", (status, msg, data) -> assertEquals("0", status));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("删除别名成功", ShadowToast.getTextOfLatestToast());
        JPushInterface.stopPush(app);
        push.call("setAlias", "{\"alias\":\"shop1\"}", (status, msg, data) -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // After stopPush the same call fails: only the toast prefix is checked, since the callback
        // accepts anything.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("设置别名失败"));
    }
}

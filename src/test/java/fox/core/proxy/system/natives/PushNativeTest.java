/*
 * Calls PushNative directly with an action, a JSON params string and a callback. It checks the
 * status codes, the notificationIds returned, and the notifications left in the shadow
 * NotificationManager. Each call clears reply first and idles the main looper, so work the native
 * posted there has run; a null reply means the native has not answered yet. setUp clears all
 * messages so every test starts with none.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import fox.core.util.PreferencesUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The page's Push module, called as the bridge calls it: call(action, params, callback).
 */
@RunWith(RobolectricTestRunner.class)
public class PushNativeTest {
    private Application app;
    private ShadowNotificationManager notifications;
    private String[] reply;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        call("clear", "");
    }

    private String[] call(String action, String params) {
        // Reset so that a delayed answer shows as null rather than as the previous reply.
        reply = null;
        new PushNative().call(action, params, (status, msg, data) -> reply = new String[]{status, msg, String.valueOf(data)});
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private String create(String content, String options) throws Exception {
        // content doubles as the payload's orderId, so a listed message can be matched to its
        // create. options is spliced in as raw JSON.
        call("createMessage", "{\"content\":\"" + content + "\",\"payload\":{\"orderId\":\"" + content + "\"},\"options\":" + options + "}");
        assertEquals("0", reply[0]);
        // notificationId is a string holding an integer; title parses it to look the notification
        // up.
        return new JSONObject(reply[2]).getString("notificationId");
    }

    private String title(String id) {
        return notifications.getNotification(Integer.parseInt(id)).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void createListRemoveAndClear() throws Exception {
        String first = create("one", "{\"title\":\"收款\"}");
        String second = create("two", "{}");
        assertEquals(2, notifications.size());
        assertEquals("收款", title(first));
        // Without a title option the notification is titled with the app name 生活商家.
        assertEquals("生活商家", title(second));

        JSONArray all = new JSONArray(call("getAllMessage", "")[2]);
        assertEquals(2, all.length());
        assertEquals(first, all.getJSONObject(0).getString("notificationId"));
        // getAllMessage lists messages in creation order, with each payload kept as given.
        assertEquals("one", all.getJSONObject(0).getJSONObject("payload").getString("orderId"));

        assertEquals("0", call("remove", "{\"notificationId\":\"" + first + "\"}")[0]);
        assertEquals(1, notifications.size());
        assertEquals(1, new JSONArray(call("getAllMessage", "")[2]).length());

        call("clear", "");
        assertEquals(0, notifications.size());
        assertEquals("[]", call("getAllMessage", "")[2]);
    }

    @Test
    public void coverReplacesTheLastNotificationAndDelayWaits() throws Exception {
        String first = create("one", "{\"title\":\"A\"}");
        // cover answers the id of the last created notification and replaces its title in place,
        // so the count stays 1.
        assertEquals(first, create("two", "{\"title\":\"B\",\"cover\":true}"));
        assertEquals(1, notifications.size());
        assertEquals("B", title(first));

        call("createMessage", "{\"content\":\"later\",\"options\":{\"delay\":3}}");
        // With delay 3 nothing answers until the main looper's clock has moved three seconds.
        assertEquals(null, reply);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0", reply[0]);
        assertEquals(2, notifications.size());
    }

    @Test
    public void twoCreatedWhileTheFirstIconLoadsKeepTheirOwnIds() throws Exception {
        List<String> ids = new ArrayList<>();
        for (String content : new String[]{"one", "two"}) {
            // Both creates are issued before either icon load has answered. The missing file path
            // makes each load fail, yet a notification must still be posted.
            new PushNative().call("createMessage", "{\"content\":\"" + content + "\",\"options\":{\"icon\":\"file:///no/icon.png\"}}",
                    (status, msg, data) -> ids.add(data.toString()));
        }
        // Waits up to 100 rounds of 50 ms, idling the main looper each time, until both replies
        // have arrived.
        for (int i = 0; i < 100 && ids.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, notifications.size());
        // Distinct ids show the second create did not reuse the first's id.
        assertNotEquals(ids.get(0), ids.get(1));
    }

    @Test
    public void errors() throws Exception {
        // Without content, createMessage answers 30002.
        assertEquals("30002", call("createMessage", "{\"options\":{}}")[0]);
        // Before any create, removing id 1 answers 30001. After one create, the same call answers
        // 30003, and a non-numeric id answers 30001.
        assertEquals("30001", call("remove", "{\"notificationId\":\"1\"}")[0]);
        create("one", "{}");
        assertEquals("30003", call("remove", "{\"notificationId\":\"1\"}")[0]);
        assertEquals("30001", call("remove", "{\"notificationId\":\"x\"}")[0]);
        assertEquals("30004", call("setAlias", "{}")[0]);
        // An unknown action answers 10001.
        assertEquals("10001", call("unknown", "")[0]);
    }

    @Test
    public void setAutoNotification() throws Exception {
        assertEquals("0", call("setAutoNotification", "{\"notify\":true}")[0]);
        // The flag is stored in preferences under autoNotify.
        assertEquals(true, PreferencesUtil.getInstance().getParam("autoNotify", false));
        // Without notify the reply is 30001, and its data carries result false.
        call("setAutoNotification", "{}");
        assertEquals("30001", reply[0]);
        assertEquals(false, new JSONObject(reply[2]).getBoolean("result"));
    }

    @Test
    public void clientInfo() throws Exception {
        // JPush is initialised first, so getClientInfo has a non-empty registration id to report.
        JPushInterface.init(app);
        JSONObject info = new JSONObject(call("getClientInfo", "")[2]);
        assertEquals("JSPush", info.getString("id"));
        assertEquals(JPushInterface.getRegistrationID(app), info.getString("clientid"));
        assertTrue(info.getString("clientid").length() > 0);
    }
}

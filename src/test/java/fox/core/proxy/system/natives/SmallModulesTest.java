/*
 * Calls the ServiceNotification, InitPermission and TouchId modules through PageHarness and checks
 * status, message and payload against the shadow NotificationManager and FingerprintManager. The
 * shadows' state is changed between calls, so each reply reflects the setting made just before it.
 * Fingerprint verification is sent first, then awaited after the shadow reports success or
 * failure.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;

import fox.core.view.PageHarness;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** J14: the ServiceNotification, InitPermission and TouchId modules. */
@RunWith(RobolectricTestRunner.class)
public class SmallModulesTest extends PageHarness {

    @Test
    public void serviceNotificationReportsStatusAndOpensSettings() throws Exception {
        JSONObject reply = call("ServiceNotification", "getNotificationStatus", null);
        assertEquals("0", reply.getString("status"));
        // Notifications start enabled here, so the payload is "1".
        assertEquals("1", reply.getString("payload"));
        // Disabling them turns the reply into status 2 with the message 用户通知未打开.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        reply = call("ServiceNotification", "getNotificationStatus", null);
        assertEquals("2", reply.getString("status"));
        assertEquals("用户通知未打开", reply.getString("message"));

        assertEquals("0", call("ServiceNotification", "jumpNotificationSetting", null).getString("status"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The settings screen is opened for this app's own package through EXTRA_APP_PACKAGE.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void initPermissionNeedsItsContent() throws Exception {
        // Without data, cachePermission answers 2 with 参数不能为空.
        JSONObject reply = call("InitPermission", "cachePermission", null);
        assertEquals("2", reply.getString("status"));
        assertEquals("参数不能为空", reply.getString("message"));
    }

    @Test
    public void touchIdChecksTheFingerprint() throws Exception {
        ShadowFingerprintManager fingerprints = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        // Without fingerprint hardware, verify answers 设备不支持指纹 at once, so call is enough.
        fingerprints.setIsHardwareDetected(false);
        assertEquals("设备不支持指纹", call("TouchId", "verify", null).getString("message"));
        fingerprints.setIsHardwareDetected(true);
        // One enrolled fingerprint makes isSupport report both support and enrolled.
        fingerprints.setDefaultFingerprints(1);
        JSONObject support = call("TouchId", "isSupport", null).getJSONObject("payload");
        assertTrue(support.getBoolean("support"));
        assertTrue(support.getBoolean("enrolled"));

        String id = send(page, "TouchId", "verify", null);
        // verify waits for the sensor, so the request is sent first and the shadow then reports a
        // match.
        fingerprints.authenticationSucceeds();
        assertEquals("指纹验证成功", await(id).getString("message"));
        id = send(page, "TouchId", "verify", null);
        // A failed match answers status 2 with 指纹验证失败.
        fingerprints.authenticationFails();
        JSONObject reply = await(id);
        assertEquals("2", reply.getString("status"));
        assertEquals("指纹验证失败", reply.getString("message"));

        // With enrollment removed, isSupport reports enrolled false.
        fingerprints.setHasEnrolledFingerprints(false);
        assertFalse(call("TouchId", "isSupport", null).getJSONObject("payload").getBoolean("enrolled"));
    }
}

/*
 * Checks the core singletons that the app code relies on. ConfigPreference reads the shipped
 * config and returns the caller's default for keys that are missing or empty. PreferencesUtil
 * stores values and reads them back with the type of the supplied default. Platform counts failed
 * intercept requests in errCount and keeps an activity registry whose top is the most recently
 * registered activity still present.
 */
package fox.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import fox.core.cons.GlobalCode;
import fox.core.preference.ConfigPreference;
import fox.core.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void configReadsShippedFileAndFallsBackToDefaults() {
        ConfigPreference config = ConfigPreference.getInstance();
        assertEquals("_www/index.html", config.getString("web_startUrl", ""));
        assertEquals("1", config.getString("app_channel_type_new", "9"));
        // the backend address is left empty in the shipped config: the caller's default wins
        assertEquals("", config.getString("address_gateway_new", ""));
        assertEquals("dflt", config.getString("address_gateway_new", "dflt"));
        assertEquals("dflt", config.getString("no_such_key", "dflt"));
        // A value present in the config overrides the true default.
        assertFalse(config.getBoolean("all_package_upgrade_block", true));
        assertTrue(config.getBoolean("no_such_key", true));
    }

    @Test
    public void preferencesKeepTheTypeOfTheDefault() {
        PreferencesUtil prefs = PreferencesUtil.getInstance();
        // privacy consent: "isfirst" defaults to true until stored
        assertTrue((boolean) prefs.getParam("isfirst", true));
        prefs.saveParam("isfirst", false);
        assertFalse((boolean) prefs.getParam("isfirst", true));
        prefs.saveParam("maxCount", 3);
        // The Integer default selects the int read, so the stored 3 comes back as an int.
        assertEquals(3, (int) prefs.getParam("maxCount", 0));
        prefs.saveParam("appStartTime", "123");
        assertEquals("123", prefs.getParam("appStartTime", ""));
        prefs.putLong("firstTimes", 42L);
        assertEquals(42L, prefs.getLong("firstTimes", 0L));
    }

    @Test
    public void failedRequestsCountTowardsTheThrottle() {
        PreferencesUtil prefs = PreferencesUtil.getInstance();
        // Reset to 0 so that exactly two failures give 2.
        prefs.saveParam("errCount", 0);
        // No backend is running here, so each call fails and adds one to errCount.
        Platform.getInstance().setInterceptInfo();
        Platform.getInstance().setInterceptInfo();
        assertEquals(2, (int) prefs.getParam("errCount", 0));
    }

    @Test
    public void activityRegistryTracksTopAndExitFinishesAll() {
        Platform platform = Platform.getInstance();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        // the app's ActivityLifecycleMonitor records each created activity
        assertSame(second.get(), platform.getTopRecordActivity());
        // Unregistering the top activity makes the earlier one the top again.
        platform.unRegisterActivity(second.get());
        assertSame(first.get(), platform.getTopRecordActivity());
        // Re-registered so that exitApp reaches both activities.
        platform.registerActivity(second.get());
        platform.exitApp();
        assertTrue(first.get().isFinishing());
        assertTrue(second.get().isFinishing());
        // Once both are unregistered by hand, the registry is empty and the top is null.
        platform.unRegisterActivity(first.get());
        platform.unRegisterActivity(second.get());
        assertNull(platform.getTopRecordActivity());
    }

    @Test
    public void noNotificationMessageMatchesTheResourceThePushModuleLooksFor() {
        String msg = GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_NO_NOTIFICATION);
        String expected = RuntimeEnvironment.getApplication().getString(com.mini.proxy.R.string.push_exception_no_notification);
        // The message for a known code must contain the push module's string resource, and an
        // unknown code maps to an empty string.
        assertTrue(msg.contains(expected));
        assertEquals("", GlobalCode.Push.getMsgByCode("unknown"));
    }
}

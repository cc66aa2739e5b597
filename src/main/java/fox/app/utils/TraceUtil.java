/*
 * Builds analytics events as JSON, an "eventId" plus a "properties" object, for privacy consent,
 * app startup, exit, foreground entry and background entry, and passes them to EventTrack. Each
 * method fills device and app properties on the calling thread. It then submits a task to
 * YuExecutors that waits until the config value "appId_ebank" is non-empty, checking once a
 * second, adds it as appId along with any late fields, and sends the event. Callers return at
 * once, but an event is sent only after that config value exists.
 */
package fox.app.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.obnozo.trace.EventTrack;

import fox.app.checkroot.PrisonBreakChecker;
import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.preference.ConfigPreference;
import fox.core.proxy.system.jsapi.DeviceInfo;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.DisplayUtil;
import fox.core.util.TelephonyUtil;

import java.util.TimeZone;

public class TraceUtil
{

    /**
     * 用户同意隐私协议
     */

    public static void eventTraceAgreePrivate()
    {
        // Taken from Platform, so callers need not pass a context.
        Context context = Platform.getInstance().getApplicationContext();
        JsonObject rootObject = new JsonObject();
        rootObject.addProperty("eventId", "Agreeprivate");
        JsonObject propsObject = new JsonObject();
        // Attached before it is filled: the root holds this same object, so properties added
        // later, including those added in the background task, appear when the root is serialized.
        rootObject.add("properties", propsObject);
        propsObject.addProperty("ostype", "Android");
        propsObject.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        propsObject.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
        // Time of the call, not of sending, which can be much later because of the appId wait.
        propsObject.addProperty("time", System.currentTimeMillis());
        propsObject.addProperty("brand", Build.BRAND);
        // Same value as deviceId, read by the same call.
        propsObject.addProperty("imei", DeviceIdGenerator.readDeviceId(context));
        propsObject.addProperty("resolution", DisplayUtil.getScreenWidth() + " * " + DisplayUtil.getScreenHeight());
        propsObject.addProperty("osversion", Build.VERSION.RELEASE);
        propsObject.addProperty("country", context.getResources().getConfiguration().locale.getCountry());

        propsObject.addProperty("phoneNo", TelephonyUtil.getNumber());
        propsObject.addProperty("devicemodel", Build.MODEL);
        // Requests the short daylight-saving name of the default zone, whether or not daylight
        // time is in effect now.
        propsObject.addProperty("timezone", TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT));
        propsObject.addProperty("carrier", TelephonyUtil.getOperator(context));
        // Location is always sent as empty strings.
        propsObject.addProperty("longitude", "");
        propsObject.addProperty("latitude", "");
        propsObject.addProperty("imsi", TelephonyUtil.getIMSI());
        // Polls every second until "appId_ebank" is non-empty. There is no timeout, so the event
        // waits in the executor until the value is set. An interrupt ends the task unsent.
        YuExecutors.getInstance().execute(() ->
        {
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            while (TextUtils.isEmpty(appId))
            {
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {
                    return;
                }
                appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            }
            propsObject.addProperty("appId", appId);
            // Network type is read when the event is sent, after the wait, not when it was built.
            propsObject.addProperty("accesstype", Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(context)));
            // The second argument is true here and for every event except app-exit.
            EventTrack.track(rootObject.toString(), true);

        }, "eventTraceAgreeprivate");
    }

    /**
     * 启动事件
     */
    public static void eventTraceAppStartUp()
    {
        Context context = Platform.getInstance().getApplicationContext();
        JsonObject rootObject = new JsonObject();
        // Carries more fields than the exit, foreground and background events, plus the root flag
        // added in the task.
        rootObject.addProperty("eventId", "app-startup");
        JsonObject propsObject = new JsonObject();
        rootObject.add("properties", propsObject);
        propsObject.addProperty("ostype", "Android");
        propsObject.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
        propsObject.addProperty("time", System.currentTimeMillis());
        propsObject.addProperty("resolution", DisplayUtil.getScreenWidth() + " * " + DisplayUtil.getScreenHeight());
        propsObject.addProperty("country", context.getResources().getConfiguration().locale.getCountry());
        propsObject.addProperty("devicemodel", Build.MODEL);
        propsObject.addProperty("timezone", TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT));
        propsObject.addProperty("longitude", "");
        propsObject.addProperty("latitude", "");
        propsObject.addProperty("brand", Build.BRAND);
        propsObject.addProperty("osversion", Build.VERSION.RELEASE);
        propsObject.addProperty("phoneNo", TelephonyUtil.getNumber());
        propsObject.addProperty("devicemodel", Build.MODEL);
        propsObject.addProperty("carrier", TelephonyUtil.getOperator(context));
        propsObject.addProperty("imsi", TelephonyUtil.getIMSI());
        propsObject.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        propsObject.addProperty("imei", DeviceIdGenerator.readDeviceId(context));
        YuExecutors.getInstance().execute(() ->
        {
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            // Unlike the consent event, an interrupt is swallowed here and polling goes on, so
            // this task ends only once appId is set. The exit, foreground and background tasks
            // below behave the same way.
            while (TextUtils.isEmpty(appId))
            {
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {

                }
                appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            }
            propsObject.addProperty("appId", appId);
            // The root check runs on the worker thread and is sent as "1" or "0".
            propsObject.addProperty("isRoot", PrisonBreakChecker.isRoot()?"1":"0");
            propsObject.addProperty("accesstype", Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(context)));
            EventTrack.track(rootObject.toString(), true);

        }, "eventTraceAppStartUp");
    }

    /**
     * 关闭事件
     */
    public static void eventTraceAppExit()
    {
        Context context = Platform.getInstance().getApplicationContext();
        JsonObject rootObject = new JsonObject();
        // Carries only the basic fields. ActivityLifecycleMonitor calls this when no recorded
        // activity remains after a destroy.
        rootObject.addProperty("eventId", "app-exit");
        JsonObject propsObject = new JsonObject();
        rootObject.add("properties", propsObject);
        propsObject.addProperty("ostype", "Android");
        propsObject.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        propsObject.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
        propsObject.addProperty("time", System.currentTimeMillis());
        YuExecutors.getInstance().execute(() ->
        {
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            while (TextUtils.isEmpty(appId))
            {
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {
                }
                appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            }
            propsObject.addProperty("appId", appId);
            // The only event sent with false as the second argument.
            EventTrack.track(rootObject.toString(), false);

        }, "eventTraceAppExit");
    }

    /**
     * 切换前台事件
     */
    public static void eventTraceAppForeground()
    {
        Context context = Platform.getInstance().getApplicationContext();
        JsonObject rootObject = new JsonObject();
        // Sent on each foreground entry under the eventId "before-switch".
        rootObject.addProperty("eventId", "before-switch");
        JsonObject propsObject = new JsonObject();
        rootObject.add("properties", propsObject);
        propsObject.addProperty("ostype", "Android");
        propsObject.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
        propsObject.addProperty("time", System.currentTimeMillis());
        propsObject.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));

        YuExecutors.getInstance().execute(() ->
        {
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            while (TextUtils.isEmpty(appId))
            {
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {
                }
                appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            }
            propsObject.addProperty("appId", appId);
            EventTrack.track(rootObject.toString(), true);

        }, "eventTraceAppForeground");
    }

    /**
     * 切换后台
     */
    public static void eventTraceAppBackground(long startTime, long useTime)
    {
        Context context = Platform.getInstance().getApplicationContext();
        JsonObject rootObject = new JsonObject();
        // Background entry is tagged "after-switch", paired with the foreground "before-switch".
        rootObject.addProperty("eventId", "after-switch");
        JsonObject propsObject = new JsonObject();
        rootObject.add("properties", propsObject);
        propsObject.addProperty("ostype", "Android");
        propsObject.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        propsObject.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
        // The moment of this call, so it is roughly startTime plus useTime.
        propsObject.addProperty("time", System.currentTimeMillis());
        // Unlike time, these two are sent as strings; for example, startTime 10000 and useTime
        // 60000 become "10000" and "60000".
        propsObject.addProperty("useTime", String.valueOf(useTime));
        propsObject.addProperty("startTime", String.valueOf(startTime));
        YuExecutors.getInstance().execute(() ->
        {
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            while (TextUtils.isEmpty(appId))
            {
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {
                }
                appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            }
            propsObject.addProperty("appId", appId);
            EventTrack.track(rootObject.toString(), true);

        }, "eventTraceAppBackground");
    }

}

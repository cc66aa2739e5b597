/*
 * Watches every activity in the process to tell when the app as a whole moves to the foreground or
 * background. It reports those moves, the first start and exit through TraceUtil, but only when
 * privacy consent is recorded. A count of started-but-unstopped activities drives this: a start
 * that lifts it to 1 is a foreground entry, and a stop that drops it to 0 is a background entry,
 * unless the activity is stopping for a configuration change. Foreground and background are also
 * posted on YUEventBus whatever the consent. The chat SDK's push is switched off while its chat
 * screen is started and back on when it stops.
 */
package fox.app.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.udesk.UdeskSDKManager;
import cn.udesk.activity.UdeskChatActivity;

import com.device.nativeui.util.DialogUtil;

import fox.app.utils.TraceUtil;
import fox.core.Platform;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.util.LogHelper;

public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks
{

    private static String TAG = "tester-ActivityLifecycleMonitor";

    /**
     * Set true on each foreground entry and false on each background entry.
     */
    private boolean isAppForeground = false;

    private boolean isAppStartUp = false;

    /**
     * Activities started and not yet stopped; it reaches 0 only when none is visible.
     */
    private int activityReferences = 0;

    /**
     * Copied from the activity that last stopped. On a rotation the old instance stops with this
     * true, dropping the count from 1 to 0 without a background event. The new instance's start
     * lifts the count back to 1 while it is still true, so no foreground event fires either.
     */
    private boolean isActivityChangingConfigurations = false;

    /**
     * Time of the last foreground entry, used to compute how long the app stayed in front when it
     * goes to the background.
     */
    private long startTime;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // Paired with unRegisterActivity in onActivityDestroyed, whose check for a remaining
        // recorded activity depends on this.
        Platform.getInstance().registerActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        // Push is turned "off" whenever the chat screen starts.
        if (activity.getClass().getName().equals(UdeskChatActivity.class.getName()))
        {
            LogHelper.err(getClass(), "------------aaaa");
            String domain = UdeskSDKManager.getInstance().getDomain(Platform.getInstance().getApplicationContext());
            String appKey = UdeskSDKManager.getInstance().getAppkey(Platform.getInstance().getApplicationContext());

            String token = UdeskSDKManager.getInstance().getSdkToken(Platform.getInstance().getApplicationContext());
            String thirdToken = UdeskSDKManager.getInstance().getRegisterId(Platform.getInstance().getApplicationContext());
            String appId = UdeskSDKManager.getInstance().getAppId(Platform.getInstance().getApplicationContext());
            // The other five arguments are read back from the SDK's own stored values for the
            // application context.
            UdeskSDKManager.getInstance().setSdkPushStatus(domain, appKey, token, "off", thirdToken, appId);
        }
        activityReferences++;
        // Only the 0-to-1 transition counts; starting a second activity over a visible one takes
        // the count from 1 to 2 and reports nothing.
        if (activityReferences == 1 && !isActivityChangingConfigurations)
        {
            // App enters foreground status (一个app从后台切回到前台时)
            isAppForeground = true;
            // Recorded even without consent, so a background report sent after consent is given
            // still has a start time.
            startTime = System.currentTimeMillis();
            if (MainApplication.hasAgreePrivacy())
            {
                // 前台切换事件上报
                TraceUtil.eventTraceAppForeground();
            }
            // Posted regardless of consent; the callback always answers "1", "OK", "".
            YUEventBus.getInstance().postEvent(YUEventType.FOREG_ROUND, (object, callback) -> callback.run("1", "OK", ""));
        }
        // The flag is set on the first start whether or not consent exists. The startup event is
        // therefore reported at most once per monitor instance, and is skipped entirely if consent
        // is missing at that moment.
        if (!isAppStartUp)
        {
            isAppStartUp = true;
            if (MainApplication.hasAgreePrivacy())
            {
                // 启动事件上报
                TraceUtil.eventTraceAppStartUp();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        if (activity.getClass().getName().equals(UdeskChatActivity.class.getName()))
        {
            LogHelper.err(getClass(), "------------bbb");
            // 离开客服会话后重新开启推送
            if (!TextUtils.isEmpty(UdeskSDKManager.getInstance().getRegisterId(Platform.getInstance().getApplicationContext())))
            {
                String domain = UdeskSDKManager.getInstance().getDomain(Platform.getInstance().getApplicationContext());
                String appKey = UdeskSDKManager.getInstance().getAppkey(Platform.getInstance().getApplicationContext());
                String token = UdeskSDKManager.getInstance().getSdkToken(Platform.getInstance().getApplicationContext());
                String thirdToken = UdeskSDKManager.getInstance().getRegisterId(Platform.getInstance().getApplicationContext());
                String appId = UdeskSDKManager.getInstance().getAppId(Platform.getInstance().getApplicationContext());
                UdeskSDKManager.getInstance().setSdkPushStatus(domain, appKey, token, "on", thirdToken, appId);
            }
        }
        // Kept in the field because the next onActivityStarted reads it to decide whether its
        // 0-to-1 transition is a real foreground entry.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        activityReferences--;
        if (activityReferences == 0 && !isActivityChangingConfigurations)
        {
            // App enters background status (一个app从前台切换到后台时)
            isAppForeground = false;
            if (MainApplication.hasAgreePrivacy())
            {
                // Example: a foreground entry at 10000 ms and a stop at 70000 ms report a start of
                // 10000 and a use time of 60000.
                long currentTime = System.currentTimeMillis();

                // 后台切换事件上报
                TraceUtil.eventTraceAppBackground(startTime, currentTime - startTime);
            }
            // Posted regardless of consent, mirroring the foreground event.
            YUEventBus.getInstance().postEvent(YUEventType.BACK_GROUND, (object, callback) -> callback.run("1", "OK", ""));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        Platform.getInstance().unRegisterActivity(activity);
        // With this activity already unregistered, a null top record means the last recorded
        // activity has gone, which is treated as app exit.
        if (Platform.getInstance().getTopRecordActivity() == null)
        {
            // Both the exit report and clearing the notifications need recorded consent; without
            // it, the last activity's destroy does nothing here.
            if (MainApplication.hasAgreePrivacy())
            {
                TraceUtil.eventTraceAppExit();
                NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancelAll();//清除通知栏
            }
        }
        // Runs on every activity destroy, not only on exit.
        DialogUtil.getInstance().clear();

    }
}

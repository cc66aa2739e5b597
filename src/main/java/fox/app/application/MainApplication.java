/*
 * Sets up the process: platform, paths, multidex and config preferences in attachBaseContext,
 * which runs before onCreate. Then onCreate sets up preferences, loads third-party SDKs once
 * privacy consent is recorded, and installs the activity lifecycle monitor.
 */
package fox.app.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import fox.app.SdkInitHelper;
import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.resource.utils.BaseInfo;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;

public class MainApplication extends Application
{

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must come before hasAgreePrivacy, which reads from these preferences.
        PreferencesUtil.getInstance().init(this);
        if (hasAgreePrivacy())
        {
            LogHelper.info(MainApplication.class, "开始加载第三方sdk");
            SdkInitHelper.appSdkInit(this);
        }
        registerActivityLifecycle();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        Platform.getInstance().setApplication(this);
        BaseInfo.initPath();
        MultiDex.install(this);
        ConfigPreference.getInstance().init();
    }

    public static boolean hasAgreePrivacy() {
        // Consent is stored inverted under "isfirst", which defaults to true. A fresh install
        // reads true and returns false; only after it is stored as false does this return true.
        return !(boolean) PreferencesUtil.getInstance().getParam("isfirst", true);
    }

    private void registerActivityLifecycle()
    {
        registerActivityLifecycleCallbacks(new ActivityLifecycleMonitor());
    }
}

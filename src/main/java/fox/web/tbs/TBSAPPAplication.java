/*
 * Starts X5 initialization for the given Application and logs both callbacks. It is not an
 * Application subclass, so the caller must pass the application and call onCreate itself.
 */
package fox.web.tbs;

import android.app.Application;

import com.tencent.smtt.sdk.QbSdk;

import fox.core.util.LogHelper;

/**
 * 腾讯X5内核初始化。
 */
public class TBSAPPAplication {

    public void onCreate(Application application) {
        QbSdk.initX5Environment(application, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                LogHelper.info(TBSAPPAplication.class, "X5内核初始化完成");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                // false时使用系统WebView
                LogHelper.info(TBSAPPAplication.class, "X5内核加载结果: " + isX5);
            }
        });
    }
}

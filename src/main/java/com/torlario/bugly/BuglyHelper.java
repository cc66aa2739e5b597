/*
 * Keeps one lazily created BuglyHelper, built under a class lock in getInstance, and starts Bugly
 * crash reporting with the platform application context and debug logging off.
 */
package com.torlario.bugly;

import com.tencent.bugly.crashreport.CrashReport;

import fox.core.Platform;

public class BuglyHelper {

    public static BuglyHelper INSTANCE;

    public static BuglyHelper getInstance(){
        synchronized (BuglyHelper.class) {
            if (INSTANCE == null) {
                BuglyHelper.INSTANCE = new BuglyHelper();
            }
        }
        return INSTANCE;
    }
    /**
     * buly初始化
     */
    public BuglyHelper initBugly(){
        /* Bugly SDK初始化
        * 参数1：上下文对象
        * 参数2：APPID，平台注册时得到,注意替换成你的appId
        * 参数3：是否开启调试模式，调试模式下会输出'CrashReport'tag的日志
        */
        CrashReport.initCrashReport(
                Platform.getInstance().getApplicationContext(),
                "YOUR_BUGLY_APP_ID",
                false);
        // Returns the shared instance, so initialization can be chained after getInstance().
        return INSTANCE;
    }

}

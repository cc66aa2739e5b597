/*
 * Classifies how the app was started from the data URI of its launch Intent.
 */
package fox.core.proxy.utils;

import android.content.Intent;
import android.webkit.URLUtil;

/**
 * 应用的启动方式：桌面图标启动为 "default"，带链接启动为 "scheme"（网页链接为 "url"）。
 */
public class LauncherUtil {

    public static String getLaunchType(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return "default";
        }
        // Data that URLUtil sees as an http or https URL gives "url"; any other URI, such as a
        // custom scheme, gives "scheme".
        return isNetworkUrl(intent.getData().toString()) ? "url" : "scheme";
    }

    public static boolean isNetworkUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }
}

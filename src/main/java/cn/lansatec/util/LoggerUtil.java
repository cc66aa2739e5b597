/*
 * Thin wrappers over android.util.Log that put "Lansatec-" in front of every tag, so all SDK
 * messages can be filtered by that prefix.
 */
package cn.lansatec.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class LoggerUtil {
    /**
     * A tag "Camera" is logged as "Lansatec-Camera".
     */
    private static final String PREFIX = "Lansatec-";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}

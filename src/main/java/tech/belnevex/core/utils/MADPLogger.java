/*
 * Static wrappers over android.util.Log that pass each message through LogTextUtils.format and use
 * the fixed tag MADP unless a tag is given; the error level has only the default-tag form.
 */
package tech.belnevex.core.utils;

import android.util.Log;

/**
 * MADP日志
 */
public class MADPLogger {

    private static final String TAG = "MADP";

    public static void d(String msg) {
        Log.d(TAG, LogTextUtils.format(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, LogTextUtils.format(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, LogTextUtils.format(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, LogTextUtils.format(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, LogTextUtils.format(msg));
    }
}

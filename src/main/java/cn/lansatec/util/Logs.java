/*
 * Forwards warnings and errors to android.util.Log with the caller's tag unchanged, unlike
 * LoggerUtil, which adds a prefix.
 */
package cn.lansatec.util;

import android.util.Log;

/**
 * OCR 识别过程日志
 */
public class Logs {

    public static void W(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }
}

/*
 * Sends log messages to log4j once its root logger has an appender and to Android logcat before
 * that, tagged by name or class.
 */
package fox.core.util;

import android.util.Log;

import org.apache.log4j.Logger;

/**
 * 日志：log4j 配置后（MainActivity.configLog）写入日志文件与 logcat，配置前写 logcat
 */
public class LogHelper {

    private static boolean configured() {
        // Checked on every call, so output switches to log4j as soon as configuration adds an
        // appender.
        return Logger.getRootLogger().getAllAppenders().hasMoreElements();
    }

    public static void info(Class<?> clazz, String msg) {
        info(clazz.getName(), msg);
    }

    public static void info(String tag, String msg) {
        if (configured()) {
            Logger.getLogger(tag).info(msg);
        } else {
            // String.valueOf turns a null message into "null" before it reaches logcat.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void err(Class<?> clazz, String msg) {
        if (configured()) {
            Logger.getLogger(clazz).error(msg);
        } else {
            Log.e(clazz.getName(), String.valueOf(msg));
        }
    }
}

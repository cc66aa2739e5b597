/*
 * Formats the current time in the default time zone down to milliseconds. A new formatter is made
 * on each call, so no SimpleDateFormat instance is shared between threads.
 */
package cn.lansatec.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * 当前时间，如 20240102_030405_678，可作文件名
     */
    public static String getNowString() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
    }
}

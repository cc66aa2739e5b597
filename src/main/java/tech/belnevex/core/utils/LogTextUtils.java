/*
 * One static helper that prepares text for a log line.
 */
package tech.belnevex.core.utils;

/**
 * 日志文本处理
 */
public class LogTextUtils {

    /**
     * null 记为 "null"，换行压成一行
     */
    public static String format(String text) {
        if (text == null) {
            return "null";
        }
        // A CRLF pair becomes two spaces.
        return text.replace('\n', ' ').replace('\r', ' ');
    }
}

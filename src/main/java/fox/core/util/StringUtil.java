/*
 * Builds an error text, e.g. code "E01" with message "Timeout" gives "Timeout(E01)".
 */
package fox.core.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 错误提示文本：信息(错误码)
     */
    public static String errorData(String code, String message) {
        return message + "(" + code + ")";
    }
}

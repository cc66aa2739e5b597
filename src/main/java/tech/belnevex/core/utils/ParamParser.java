/*
 * Parses a float parameter after trimming, so " 1.5 " gives 1.5; null or unparsable text returns
 * the default.
 */
package tech.belnevex.core.utils;

/**
 * 页面参数解析
 */
public class ParamParser {

    public static float parseFloat(String value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

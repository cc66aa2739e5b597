/*
 * Turns values taken from a native result Map into int or float. Any value that cannot be parsed,
 * including null, falls back to the given default.
 */
package lansatec.ocr.api;

/**
 * 读取 native 结果 Map 中的数值，缺失或无法解析时返回默认值
 */
public class MapValueParser {

    public static int toInt(Object value, int def) {
        if (value instanceof Number) {
            // Numbers are converted directly, and a fractional value is truncated, e.g. 3.9 gives
            // 3.
            return ((Number) value).intValue();
        }
        try {
            // Other values are parsed from their trimmed text. " 42 " gives 42. null becomes
            // "null" and "3.5" fails for int, so both return def.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float toFloat(Object value, float def) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            // Parses the trimmed text as a float, so "3.5" gives 3.5f and null gives def.
            return Float.parseFloat(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}

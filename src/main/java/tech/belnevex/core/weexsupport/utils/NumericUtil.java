/*
 * Accepts a signed one-to-nine-digit integer, which always fits an int.
 */
package tech.belnevex.core.weexsupport.utils;

public class NumericUtil {

    public static boolean isInteger(String value) {
        return value != null && value.matches("^-?\\d{1,9}$");
    }
}

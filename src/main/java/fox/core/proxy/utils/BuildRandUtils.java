/*
 * Identifies device makers by comparing Build.MANUFACTURER and Build.BRAND, ignoring case, against
 * fixed names; each public check passes its names to is().
 */
package fox.core.proxy.utils;

import android.os.Build;

/**
 * 手机品牌判断
 */
public class BuildRandUtils {

    /**
     * True when any name equals either field; with no names it returns false.
     */
    private static boolean is(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        return is("huawei", "honor");
    }

    public static boolean isXiaomi() {
        return is("xiaomi", "redmi");
    }

    public static boolean isOPPO() {
        return is("oppo");
    }

    public static boolean isVIVO() {
        return is("vivo");
    }
}

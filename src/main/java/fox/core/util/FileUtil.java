/*
 * Formats byte counts as short text for display.
 */
package fox.core.util;

import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 文件大小的显示文字，如 512B、1.50KB、2.00MB
     */
    public static String getPrintSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // e.g. 1572864 gives 1536.0 KB, then 1.50MB; the loop stops at GB, so very large sizes can
        // exceed 1024 GB. Locale.US keeps a dot as the decimal sign.
        double value = size / 1024.0;
        String[] units = {"KB", "MB", "GB"};
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[i]);
    }
}

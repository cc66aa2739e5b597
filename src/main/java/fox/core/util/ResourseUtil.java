/*
 * Resolves string resources through the Platform application context. The overload with arguments
 * formats them into the resource's placeholders.
 */
package fox.core.util;

import fox.core.Platform;

/**
 * 读取字符串资源（应用上下文）
 */
public class ResourseUtil {

    public static String getStringById(int resId) {
        return Platform.getInstance().getApplicationContext().getString(resId);
    }

    public static String getStringArgsById(int resId, Object... args) {
        return Platform.getInstance().getApplicationContext().getString(resId, args);
    }
}

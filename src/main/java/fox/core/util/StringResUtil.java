/*
 * Looks up a string resource by passing the id to ResourseUtil.getStringById.
 */
package fox.core.util;

/**
 * 读取字符串资源
 */
public class StringResUtil {

    public static String getResString(int resId) {
        return ResourseUtil.getStringById(resId);
    }
}

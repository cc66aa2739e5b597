/*
 * On API 28 only, uses reflection to mark the current ActivityThread's hidden-API warning as
 * already shown, so its dialog is not raised; other versions return at once.
 */
package fox.core.resource.utils;

import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 平台兼容处理
 */
public class PdrUtil {

    /**
     * 关闭 Android P 调用非公开接口时弹出的警告框
     */
    public static void closeAndroidPDialog() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            return;
        }
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method current = cls.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Object activityThread = current.invoke(null);
            Field shown = cls.getDeclaredField("mHiddenApiWarningShown");
            shown.setAccessible(true);
            shown.setBoolean(activityThread, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

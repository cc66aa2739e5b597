/*
 * Reads screen size and density from the application context's DisplayMetrics, giving pixel sizes
 * and dp sizes derived by dividing by density.
 */
package fox.core.util;

import android.util.DisplayMetrics;

import fox.core.Platform;

/**
 * 屏幕尺寸（像素与逻辑尺寸）
 */
public class DisplayUtil {

    private static DisplayMetrics metrics() {
        return Platform.getInstance().getApplicationContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** 逻辑宽度（dp） */
    public static int getScreenlogicWidth() {
        // e.g. 1080 px at density 2.75 is 392.7, rounded to 393 dp.
        return Math.round(metrics().widthPixels / metrics().density);
    }

    /** 逻辑高度（dp） */
    public static int getScreenlogicHeight() {
        return Math.round(metrics().heightPixels / metrics().density);
    }

    /** 屏幕密度比例（像素/dp） */
    public static float getDensityDpi() {
        // Returns the density scale factor, such as 2.75, not a dots-per-inch count.
        return metrics().density;
    }
}

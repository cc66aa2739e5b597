/*
 * Reports the device maker and model from Build, and the status bar height and screen orientation
 * from an Activity's resources.
 */
package fox.core.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;

/**
 * 状态栏与机型信息
 */
public class StatusBarUtil {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 状态栏高度，单位 px
     */
    public static int getStatusBarHeight(Activity activity) {
        // Looks up the system dimension by name. An id of 0 means it does not exist, and the
        // method then returns 0 px.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * portrait 竖屏；landscape 横屏
     */
    public static String getOrientation(Activity activity) {
        // Any value other than landscape, including an undefined orientation, is reported as
        // "portrait".
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }
}

/*
 * Reports the top activity's display cutout safe insets, converted from pixels to dp, as JSON with
 * top, bottom, left and right.
 */
package fox.core.proxy.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import fox.core.Platform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前页面的安全区域（刘海等遮挡的边距，单位 dp），无遮挡时全为0。
 */
public class SafeAreaInsetsUtil {

    public static JSONObject getSafeAreaInsets() throws JSONException {
        int top = 0, bottom = 0, left = 0, right = 0;
        Activity activity = Platform.getInstance().getTopRecordActivity();
        // The cutout API exists only from API 28; below that, or with no top activity, all four
        // stay 0.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Root insets are null while the decor view is not attached, so a null result also
            // leaves all four at 0.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                // Each inset is pixels divided by density and rounded, e.g. 88 px at density 2.75
                // gives 32 dp.
                float density = activity.getResources().getDisplayMetrics().density;
                top = Math.round(cutout.getSafeInsetTop() / density);
                bottom = Math.round(cutout.getSafeInsetBottom() / density);
                left = Math.round(cutout.getSafeInsetLeft() / density);
                right = Math.round(cutout.getSafeInsetRight() / density);
            }
        }
        JSONObject json = new JSONObject();
        json.put("top", top);
        json.put("bottom", bottom);
        json.put("left", left);
        json.put("right", right);
        return json;
    }
}

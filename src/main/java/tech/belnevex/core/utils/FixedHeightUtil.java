/*
 * Switches the window to pan mode and then pins the content view to the display height minus
 * offset.
 */
package tech.belnevex.core.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * 固定页面高度：软键盘弹出时页面平移而不缩小
 */
public class FixedHeightUtil {

    /**
     * @param offset 从屏幕高度中扣除的像素
     */
    public static void fixHeight(Activity activity, int offset) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View content = activity.findViewById(android.R.id.content);
        // E.g. a 1920 px display with offset 72 fixes the content at 1848 px.
        content.getLayoutParams().height = activity.getResources().getDisplayMetrics().heightPixels - offset;
        content.requestLayout();
    }
}

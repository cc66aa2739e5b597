/*
 * Converts dp to pixels rounding half up; at density 2.75, 10 dp gives 28 px.
 */
package tech.belnevex.core.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtil {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * Shrinks the inherited container's height by the percentage in the page parameter x-heightScale,
 * after the parent's initView has run; width stays match-parent.
 */
package tech.belnevex.core.container;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tech.belnevex.core.utils.MADPLogger;

public class MADPTranslucentWithHeightActivity extends MADPWeexActivity {

    @Override
    public void initView(Bundle state) {
        super.initView(state);
        processXContainerHeight();
    }

    private void processXContainerHeight() {
        String heightScaleValue = ctx.getParam("x-heightScale");
        // A null or empty parameter leaves the container layout untouched.
        if (!TextUtils.isEmpty(heightScaleValue)) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenHeight = displayMetrics.heightPixels;//屏幕高度像素

            int containerHeight = screenHeight;
            try {

                // The value is the share of screen removed: "40%" gives 0.4, so a 2000-pixel
                // screen yields (int)(2000 * 0.6) = 1200 pixels.
                double scale = Double.parseDouble(heightScaleValue.replace("%", "")) * 0.01;
                containerHeight = (int) (containerHeight * (1 - scale));

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerHeight);
                container.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                MADPLogger.d("TranslucentWithHeightActivity--[processXContainerHeight]--" + " x-heightScale:" + heightScaleValue + " scale:" + screenHeight + ", ex:" + e.getMessage());

            }
        }
    }

}

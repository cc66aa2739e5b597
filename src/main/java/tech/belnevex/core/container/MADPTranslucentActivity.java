/*
 * Sizes and colors the inherited container and the window from the page parameters x-pluginmodule
 * and x-transparent, after the parent's initView has run. The checks run in a fixed order:
 * "bottom" or "top" give a full-width panel 60% of the screen tall, pinned to that edge, white,
 * over a half-dimmed activity behind; "transparent", then x-transparent "yes", then "full" make
 * container and window transparent; anything else, including missing parameters, gives white.
 */
package tech.belnevex.core.container;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class MADPTranslucentActivity extends MADPWeexActivity {

    /**
     * 根据 x-pluginmodule / x-transparent 参数设置容器布局与背景
     */
    @Override
    public void initView(Bundle state) {
        super.initView(state);
        processXPluginModule();
    }

    private void processXPluginModule() {
        // Example: on a display 2000 pixels high the panel is (int)(0.6 * 2000) = 1200 pixels
        // tall.
        if ("bottom".equals(ctx.getParam("x-pluginmodule"))) {
            //协议path为bottom
            int width;
            int height;
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            width = display.getWidth();
            height = (int) (0.6 * display.getHeight());
            FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(width, height);
            frame.gravity = (Gravity.BOTTOM);
            container.setLayoutParams(frame);
            container.setBackgroundColor(Color.WHITE);
            // The dim flag is needed for setDimAmount to darken the content behind; 0.5 is half
            // strength.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            this.getWindow().setDimAmount(0.5f);
        } else if ("top".equals(ctx.getParam("x-pluginmodule"))) {
            //协议path为top
            int width;
            int height;
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            width = display.getWidth();
            height = (int) (0.6 * display.getHeight());
            FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(width, height);
            frame.gravity = (Gravity.TOP);
            container.setLayoutParams(frame);
            container.setBackgroundColor(Color.WHITE);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            this.getWindow().setDimAmount(0.5f);
        } else if ("transparent".equals(ctx.getParam("x-pluginmodule"))) {
            //协议path为transparent
            container.setBackgroundColor(Color.TRANSPARENT);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else if ("yes".equals(ctx.getParam("x-transparent"))) {
            container.setBackgroundColor(Color.TRANSPARENT);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else if ("full".equals(ctx.getParam("x-pluginmodule"))) {
            container.setBackgroundColor(Color.TRANSPARENT);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            //其他协议path
            container.setBackgroundColor(Color.WHITE);
            // The white window background makes the fallback opaque even though the activity is
            // meant to be translucent.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }


}

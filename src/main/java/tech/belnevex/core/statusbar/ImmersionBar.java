/*
 * Per-activity settings for the status and navigation bars. with() returns the same cached object
 * for an activity, the setters only record values, and init() applies them all to the window at
 * once. Settings therefore persist between init() calls on the same activity. The cache is a
 * static map keyed by Activity, so destroy() must be called when the activity goes away or its
 * entry remains.
 */
package tech.belnevex.core.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 沉浸式状态栏与导航栏：先设置，init() 时作用到窗口
 */
public class ImmersionBar {

    /**
     * Guarded by the synchronized with() and destroy(); the map is touched nowhere else.
     */
    private static final Map<Activity, ImmersionBar> BARS = new HashMap<>();

    private final Activity activity;
    private boolean navigationBarEnable;
    private int navigationBarColor = Color.BLACK;
    /**
     * Defaults to 0, which leaves the navigation bar color unchanged.
     */
    private float navigationBarAlpha;
    private boolean keyboardEnable;
    private boolean transparentStatusBar;
    private int statusBarColor = Color.BLACK;
    private boolean fitsSystemWindows;
    private String flymeOSStatusBarFontColor;
    private boolean darkFont;
    private float darkFontAlpha;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static synchronized ImmersionBar with(Activity activity) {
        ImmersionBar bar = BARS.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            BARS.put(activity, bar);
        }
        return bar;
    }

    public ImmersionBar navigationBarEnable(boolean enable) {
        navigationBarEnable = enable;
        return this;
    }

    public ImmersionBar navigationBarColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            // A null or empty color keeps the current value; a malformed string makes parseColor
            // throw IllegalArgumentException.
            navigationBarColor = Color.parseColor(color);
        }
        return this;
    }

    /** 导航栏颜色向黑色变暗的比例 0~1 */
    public ImmersionBar navigationBarAlpha(float alpha) {
        navigationBarAlpha = alpha;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        transparentStatusBar = true;
        // transparentStatusBar and statusBarColor overwrite each other, so whichever is called
        // last decides.
        statusBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar statusBarColor(String color) {
        transparentStatusBar = false;
        // Unlike navigationBarColor, there is no empty check here, so a null, empty or malformed
        // color throws.
        statusBarColor = Color.parseColor(color);
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    /** 魅族 Flyme 系统的状态栏字色，其他系统不用 */
    public ImmersionBar flymeOSStatusBarFontColor(String color) {
        flymeOSStatusBarFontColor = color;
        return this;
    }

    /** 深色字；系统不支持深色字时，状态栏按 alpha 变暗以看清白字 */
    public ImmersionBar statusBarDarkFont(boolean dark, float alpha) {
        darkFont = dark;
        darkFontAlpha = alpha;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        // Without this flag the window ignores the status and navigation bar colors set below.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int ui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (transparentStatusBar) {
            // Lets content draw under a transparent status bar; fitsSystemWindows below decides
            // whether the content is padded back out from under it.
            ui |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        int color = statusBarColor;
        if (darkFont) {
            // API 23 and up can draw dark status bar icons. Older versions darken the bar instead,
            // e.g. white with alpha 0.2 blends to about #CCCCCC so white text stays readable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                color = ColorUtils.blendARGB(color, Color.BLACK, darkFontAlpha);
            }
        }
        window.setStatusBarColor(color);
        // The navigation bar color is changed only when enabled; otherwise the window keeps its
        // current one.
        if (navigationBarEnable) {
            window.setNavigationBarColor(ColorUtils.blendARGB(navigationBarColor, Color.BLACK, navigationBarAlpha));
        }
        window.getDecorView().setSystemUiVisibility(ui);
        // adjustResize is set only when enabled and is never cleared here, so turning
        // keyboardEnable off later leaves the previous mode in place.
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        ViewGroup content = window.getDecorView().findViewById(android.R.id.content);
        content.setFitsSystemWindows(fitsSystemWindows);
        // Requests insets again so the fitsSystemWindows change takes effect now instead of at the
        // next layout pass.
        content.requestApplyInsets();
    }

    public synchronized void destroy() {
        BARS.remove(activity);
    }
}

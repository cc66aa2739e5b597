/*
 * Static helpers around the soft keyboard of an activity: one estimates from window geometry
 * whether it is shown, one hides it through InputMethodManager, and the touch helper calls that
 * hide unless the touch falls inside a focused EditText.
 */
package tech.belnevex.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具
 */
public class ActivityUtil {

    /** 窗口可见区域比根视图矮出四分之一以上时认为软键盘在显示 */
    public static boolean isSoftInputVisible(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // A visible frame whose bottom sits above the root's bottom means something covers the
        // window from below; e.g. root 2000 px with visible bottom 1400 gives 600 > 500, so the
        // keyboard counts as shown.
        return root.getHeight() - visible.bottom > root.getHeight() / 4;
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** 点在输入框之外时收起软键盘 */
    public static void hideSoftInputOnTouch(MotionEvent ev, Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus instanceof EditText) {
            Rect rect = new Rect();
            focus.getGlobalVisibleRect(rect);
            if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return;
            }
        }
        hideSoftInput(activity);
    }
}

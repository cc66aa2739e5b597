/*
 * Watches global layout passes of the first child of the Activity's content view. When the visible
 * window height changes, it decides whether a keyboard is covering part of the screen. If so, the
 * child's height is set to the visible height; otherwise the child returns to MATCH_PARENT. The
 * layout listener keeps the instance alive.
 */
package fox.core.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 全屏页面弹出软键盘时，把内容区高度收缩到可见区域，使输入框不被键盘遮挡。
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        FrameLayout content = activity.findViewById(android.R.id.content);
        // With no content view or no child, there is nothing to resize, so no listener is added.
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        new AndroidBug5497Workaround(content.getChildAt(0));
    }

    private AndroidBug5497Workaround(View child) {
        childOfContent = child;
        // The cast relies on the content view being a FrameLayout, so the child's LayoutParams are
        // FrameLayout.LayoutParams.
        frameLayoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Acts only when the visible height changes. Because usableHeightPrevious starts at 0, the
        // first layout with a positive height is always handled.
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // More than a quarter of the root height hidden counts as keyboard shown. For example,
            // root 2000 and visible 1200 give a difference of 800, which is over 500, so the
            // height becomes 1200. Visible 1900 gives 100, so the child goes back to MATCH_PARENT.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // 键盘弹出
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // 键盘收起
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            // Changing the LayoutParams field alone has no effect until a new layout pass is
            // requested.
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}

/*
 * Shows or hides the soft keyboard for the top recorded activity. The action and the activity are
 * checked on the calling thread. The input-method work then runs on the UI thread, which sends the
 * status "0" reply after making the request.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;

/**
 * @Description: 软键盘native：show 弹出、hide 收起当前页面的软键盘。
 */
public class KeyboardNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        call(methodName, params, null, callback);
    }

    public void call(String methodName, String params, String jsCallBack, ICallback callback) {
        final boolean show = "show".equalsIgnoreCase(methodName);
        // Anything other than show or hide, with case ignored, is rejected before the activity is
        // looked up.
        if (!show && !"hide".equalsIgnoreCase(methodName)) {
            callback.run("2", "unknown action", "");
            return;
        }
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        if (activity == null) {
            callback.run("2", "当前没有页面", "");
            return;
        }
        Platform.getInstance().runOnUiThread(() -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            // With nothing focused, the window's decor view stands in, so there is still a view
            // and a window token to target.
            if (view == null) {
                view = activity.getWindow().getDecorView();
            }
            if (show) {
                view.requestFocus();
                // SHOW_IMPLICIT is a request the input method may ignore; the OK reply does not
                // mean the keyboard appeared.
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            callback.run("0", "OK", "");
        });
    }
}

/*
 * Lets any thread show a toast by posting the Toast call to a Handler bound to the main looper.
 */
package fox.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示（任意线程调用，在主线程显示）
 */
public class ToastUtil {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void showShortToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        // A null context drops the message with no error.
        if (context == null) {
            return;
        }
        // The application context is captured instead of the caller's context, so the queued toast
        // never holds an Activity that may finish before the post runs.
        final Context appContext = context.getApplicationContext();
        HANDLER.post(() -> Toast.makeText(appContext, msg, duration).show());
    }
}

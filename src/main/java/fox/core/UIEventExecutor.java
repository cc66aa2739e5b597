/*
 * Posts runnables to the main thread's looper and reports whether the calling thread is already
 * the main thread.
 */
package fox.core;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行任务
 */
public class UIEventExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void run(Runnable runnable) {
        handler.post(runnable);
    }
}

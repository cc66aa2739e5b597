/*
 * Click filter based on elapsed realtime: a click passes only when 500 ms have gone by since the
 * last accepted one.
 */
package cn.lansatec.libproject.callback;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：距上次有效点击不足 500ms 的点击被忽略
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts at minus 500 so that the first click passes even when elapsed realtime is still near
     * 0.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View view);
}

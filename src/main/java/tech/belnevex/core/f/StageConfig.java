/*
 * Gates page lifecycle events on context injection. Until onContextInjected(true), onStateChanged
 * and onBack drop their events, so the page never gets appear, disappear or back before
 * window.context exists. A successful injection itself fires one appear.
 */
package tech.belnevex.core.f;

/**
 * 页面事件分发：页面的 context 注入成功后，才把出现、消失、返回事件交给 StageListener
 */
public class StageConfig {

    public static final int STATE_RESUME = 0;
    public static final int STATE_PAUSE = 1;

    private StageListener listener;
    /** context 已注入页面 */
    private boolean ready = false;

    /** 设置监听 */
    public void setListener(StageListener listener) {
        this.listener = listener;
    }

    /** context 是否已注入 */
    public boolean isReady() {
        return ready;
    }

    /** context 注入结果；成功时页面出现 */
    public void onContextInjected(boolean status) {
        ready = status;
        // With a null listener the ready flag is still set, but this first appear is lost; it is
        // not replayed by a later setListener.
        if (ready && listener != null) {
            listener.eventAppear();
        }
    }

    /** 页面状态：0 恢复，1 暂停 */
    public void onStateChanged(int state) {
        // Events before readiness are dropped, not queued, and state values other than 0 and 1 are
        // ignored.
        if (!ready || listener == null) {
            return;
        }
        if (state == STATE_RESUME) {
            listener.eventAppear();
        } else if (state == STATE_PAUSE) {
            listener.eventDisAppear();
        }
    }

    /** 返回键 */
    public void onBack() {
        if (ready && listener != null) {
            listener.eventBack();
        }
    }

    /** 释放 */
    public void release() {
        // After release, events stay ignored until a new listener is set and a new injection
        // succeeds.
        listener = null;
        ready = false;
    }
}

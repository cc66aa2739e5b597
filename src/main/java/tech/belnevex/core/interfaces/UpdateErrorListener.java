/*
 * App hook that shows its own dialog for an update error event.
 */
package tech.belnevex.core.interfaces;

import android.app.Activity;

import worker.Event;

/**
 * 应用层自定义的更新异常弹窗
 */
public interface UpdateErrorListener {
    void showCustomDialog(Activity activity, Event error);
}

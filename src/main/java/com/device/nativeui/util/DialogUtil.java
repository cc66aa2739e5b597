/*
 * Process-wide list of shown DialogFragments behind one instance. add and clear are synchronized
 * on that instance, so both can be called from different threads.
 */
package com.device.nativeui.util;

import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前显示的原生弹窗；页面销毁时清理，避免弹窗持有已销毁的Activity。
 */
public class DialogUtil {

    private static final DialogUtil INSTANCE = new DialogUtil();

    private final List<DialogFragment> dialogs = new ArrayList<>();

    public static DialogUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void add(DialogFragment dialog) {
        dialogs.add(dialog);
    }

    /**
     * 清除已关闭、或宿主Activity已结束/销毁的弹窗记录。
     */
    public synchronized void clear() {
        // Walking backwards lets entries be removed by index without shifting the entries not yet
        // visited.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            DialogFragment dialog = dialogs.get(i);
            // The null check on getActivity() comes first, so the later calls are never made on
            // null.
            if (dialog.isRemoving() || dialog.getActivity() == null || dialog.getActivity().isFinishing() || dialog.getActivity().isDestroyed()) {
                dialogs.remove(i);
            }
        }
    }
}

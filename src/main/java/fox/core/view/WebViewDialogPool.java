/*
 * A process-wide registry of web-window fragments keyed by window id. All methods synchronize on
 * the pool, and the ids keep the order in which they were put.
 */
package fox.core.view;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 已创建的web窗口（窗口id → 窗口），按创建顺序保存，最后一个为最新窗口。
 */
public class WebViewDialogPool {
    private static final WebViewDialogPool INSTANCE = new WebViewDialogPool();
    private final Map<String, WebViewDialogFragment> dialogs = new LinkedHashMap<>();

    public static WebViewDialogPool getInstance() {
        return INSTANCE;
    }

    public synchronized WebViewDialogFragment get(String windowId) {
        return dialogs.get(windowId);
    }

    public synchronized void put(String windowId, WebViewDialogFragment dialog) {
        // Removing the id first moves a re-added window to the end, so the last entry stays the
        // newest. For example, put a, put b, put a gives the order b, a.
        dialogs.remove(windowId);
        dialogs.put(windowId, dialog);
    }

    public synchronized WebViewDialogFragment remove(String windowId) {
        return dialogs.remove(windowId);
    }

    public synchronized ArrayList<String> getWebViews() {
        // Returns a new list of ids in insertion order, so callers can iterate it while the pool
        // changes.
        return new ArrayList<>(dialogs.keySet());
    }

    public synchronized void clear() {
        dialogs.clear();
    }
}

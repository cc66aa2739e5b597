/*
 * Window operations keyed by windowId: create, open, show, hide, close, reload, list and existence
 * checks. Platform keeps one instance through its setter, and cleanExtensionRegistry sets it back
 * to null.
 */
package fox.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 多窗口网页管理
 */
public interface IWebViewManager {
    void createWebView(String url, String windowId, HashMap<String, String> params);

    void showWebView(String windowId);

    void hideWebView(String windowId);

    void closeWebView(String windowId);

    void getWebViewById(String windowId);

    void openWebView(String url, String windowId, HashMap<String, String> params);

    void reloadWebView(String windowId);

    ArrayList<String> getAllWebView();

    boolean webViewIsExist(String windowId);

    void pushNewWebWindow(String url, String animation);
}

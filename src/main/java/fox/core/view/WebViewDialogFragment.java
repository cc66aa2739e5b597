/*
 * A dialog that hosts one YuWebView. Builder packs the settings into the fragment's arguments.
 * onCreateView creates and loads the web view once, then reuses it on later view creations.
 * onStart sizes the dialog window from the width and height arguments, and reloadWeb reloads the
 * current page.
 */
package fox.core.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import fox.core.resource.utils.FileOperate;
import fox.core.util.LogHelper;

/**
 * Webview 模块打开的web窗口：一个装着 YuWebView 的对话框，宽高为0时铺满屏幕。
 * 隐藏后再显示时沿用同一个 web 页面。
 */
public class WebViewDialogFragment extends DialogFragment {
    private static final String KEY_CONTAINER_ID = "containerId";
    private static final String KEY_START_URL = "startUrl";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_ANIMATION = "animationType";

    /**
     * Held by the fragment rather than rebuilt, so the page and its state survive when the dialog
     * view is hidden and created again.
     */
    private YuWebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (webView == null) {
            webView = new YuWebView(getContext());
            // Arguments must have been set, as Builder does. getArguments() is read in
            // onCreateView and onStart.
            String url = getArguments().getString(KEY_START_URL);
            LogHelper.info(WebViewDialogFragment.class, "打开web窗口:" + getArguments().getString(KEY_CONTAINER_ID) + " " + url);
            // Relative paths are turned into file URLs by formatUrl before loading.
            webView.loadUrl(formatUrl(url));
        } else if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog or window, for example when the fragment is not shown as a dialog, no
        // sizing is done.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        int width = getArguments().getInt(KEY_WIDTH);
        int height = getArguments().getInt(KEY_HEIGHT);
        // A zero or negative size means full screen in that direction. Width 600 with height 0
        // gives a window 600 px wide at full height.
        window.setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
        // Any non-empty animation type gets the same translucent window animation. The value's
        // content is not used.
        if (!TextUtils.isEmpty(getArguments().getString(KEY_ANIMATION))) {
            window.setWindowAnimations(android.R.style.Animation_Translucent);
        }
    }

    public void reloadWeb() {
        if (webView != null) {
            webView.reload();
        }
    }

    private static String formatUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///")) {
            return url;
        }
        return "file:///" + FileOperate.convert2AbsFullPath(url);
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder setContainerId(String containerId) {
            args.putString(KEY_CONTAINER_ID, containerId);
            return this;
        }

        public Builder setStartUrl(String startUrl) {
            args.putString(KEY_START_URL, startUrl);
            return this;
        }

        public Builder setHeight(int height) {
            args.putInt(KEY_HEIGHT, height);
            return this;
        }

        public Builder setWidth(int width) {
            args.putInt(KEY_WIDTH, width);
            return this;
        }

        public Builder setAnimationType(String animationType) {
            args.putString(KEY_ANIMATION, animationType);
            return this;
        }

        /**
         * Despite its name, this only builds a fragment and sets the collected arguments on it.
         * Nothing is shown.
         */
        public WebViewDialogFragment onCreate() {
            WebViewDialogFragment fragment = new WebViewDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}

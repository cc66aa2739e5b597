/*
 * An X5 WebView with JavaScript and DOM storage enabled. Any request whose URL ends in foxsdk.js
 * is served from a bundled asset, and every instance is registered with YUBridgeManager when it is
 * built. Each instance carries a random UUID as its id.
 */
package fox.core.view;

import android.content.Context;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import fox.core.util.LogHelper;

import java.io.IOException;
import java.util.UUID;

/**
 * 应用的X5 WebView：每个实例有自己的 webViewId，创建时装好JS桥（__FOX_NATIVE_CALL__），
 * 并以 foxsdk.js 提供页面端SDK。
 */
public class YuWebView extends WebView {
    private final String webViewId = UUID.randomUUID().toString();

    public YuWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.endsWith("foxsdk.js")) {
                    try {
                        return new WebResourceResponse("application/javascript", "UTF-8",
                                view.getContext().getAssets().open("version/sdkjs/fox.sdk.umd.js"));
                    } catch (IOException e) {
                        // If the asset cannot be opened, the failure is logged and the request
                        // falls through to normal loading.
                        LogHelper.err(YuWebView.class, "foxsdk.js 读取失败:" + e.getMessage());
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        // Called in the constructor, so every YuWebView is registered with the bridge manager
        // before any page is loaded into it.
        YUBridgeManager.getInstance().initWVBridge(this);
    }

    public String getWebViewId() {
        return webViewId;
    }
}

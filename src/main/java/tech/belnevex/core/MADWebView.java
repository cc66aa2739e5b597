/*
 * A WebView set up for MADP H5 pages. The constructor enables JavaScript, DOM storage and file
 * access. bind() must then attach the host activity, the "__MADPContext" JavaScript bridge and
 * clients that pass page, request, error, progress, download and non-web-scheme events to a
 * WebViewEventListener. After every page load it injects CONTEXT_JS, which builds window.context
 * with appear/disappear/back events and session methods that call the bridge. The bridge finds the
 * page's context in ContextPool through the host activity's intent extras. The host must pass its
 * onActivityResult calls on here for the file chooser, and call release() when it is torn down.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.utils.SslUtils;

/**
 * MADP的H5页面：页面加载完成后注入 context（页面事件与会话存储），并把页面事件交给 WebViewEventListener
 */
public class MADWebView extends WebView {

    /**
     * Sent with startActivityForResult when a page opens a file chooser and checked in
     * onActivityResult, so the host must not use this code for its own requests.
     */
    public static final int FILE_CHOOSER_REQUEST = 10002;

    /** 注入页面的 context 对象 */
    static final String CONTEXT_JS = "(function(){var c=window.context=window.context||{};"
            + "c.eventAppear=new Event('appear');c.eventDisappear=new Event('disappear');c.eventBack=new Event('back');"
            + "c.sessionSetString=function(k,v){__MADPContext.sessionSetString(k,v)};"
            + "c.sessionGetString=function(k){return __MADPContext.sessionGetString(k)};})()";

    /**
     * Every callback is called without a null check once bind() is done. onRequest comes from
     * shouldInterceptRequest, which WebView calls on a background thread rather than the UI
     * thread.
     */
    public interface WebViewEventListener {
        void onContextJSAPIInjectSuccess(boolean status);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType,
                                 long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onPageFinished(String url);

        void onPageStarted(String url, Bitmap favicon);

        void onProgressChanged(int newProgress);

        void onRequest(String url);
    }

    private Activity activity;
    private WebViewEventListener listener;
    /**
     * Holds the page's pending chooser callback from onShowFileChooser until onActivityResult
     * delivers the result and clears it.
     */
    private ValueCallback<Uri[]> fileCallback;

    public MADWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
    }

    /** 绑定宿主Activity与事件监听 */
    public void bind(final Activity activity, final WebViewEventListener listener) {
        // Must be called before any page is loaded: the clients and bridge set here carry every
        // event, and listener and activity are used by them directly.
        this.activity = activity;
        this.listener = listener;
        // Added before the clients so the script injected at the first page finish can already
        // reach the bridge; the name must match the one used inside CONTEXT_JS.
        addJavascriptInterface(new ContextBridge(), "__MADPContext");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Injected on every page finish because each navigation discards the previous
                // window object. The result callback is null, so success is reported right after
                // the script is queued, and the listener hears of the injection before
                // onPageFinished.
                evaluateJavascript(CONTEXT_JS, null);
                listener.onContextJSAPIInjectSuccess(true);
                listener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onPageError(errorCode, description, failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returning null lets WebView load the resource normally; the listener only
                // observes each URL.
                listener.onRequest(request.getUrl().toString());
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String scheme = request.getUrl().getScheme();
                // Web and file URLs stay in this view (false). Any other scheme, e.g.
                // "mailto:a@b", is handed to the listener and not loaded here (true).
                if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
                    return false;
                }
                listener.onExternalPageRequest(request.getUrl().toString());
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // When SslUtils.proceedIfPinnedCertificate returns false the load is cancelled and
                // logged; when it returns true this method does nothing more with the handler.
                if (!SslUtils.proceedIfPinnedCertificate(handler, error)) {
                    MADPLogger.e("MADWebView--[onReceivedSslError]--证书不合法:" + error.getUrl());
                    handler.cancel();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onProgressChanged(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning true claims the chooser request. The result arrives only if the host
                // passes onActivityResult on, and a second chooser opened before that replaces the
                // stored callback.
                fileCallback = callback;
                activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                // guessFileName builds a file name from the URL, Content-Disposition and MIME type
                // before the listener decides whether to download.
                listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType),
                        mimeType, contentLength, contentDisposition, userAgent);
            }
        });
    }

    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
    }

    /** 返回：有历史时后退并返回 false，没有时返回 true（页面该关闭） */
    public boolean handleBack() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    /** 文件选择结果 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored. parseResult gives null when the user
        // cancels, and that null is still delivered so the page can open a chooser again.
        if (requestCode == FILE_CHOOSER_REQUEST && fileCallback != null) {
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileCallback = null;
        }
    }

    /** 用系统下载管理器下载到 Download 目录 */
    public void download(Activity activity, String url, String fileName) {
        // The request is queued with the system DownloadManager; the file goes to the public
        // Downloads folder under fileName and a notification stays after it completes.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    public void setH5Title(String title) {
        // After release() activity is null, so setting a title then does nothing.
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    /** 销毁 */
    public void release() {
        // Loading stops and the bridge and chrome client are detached before destroy(). activity
        // is cleared last, so bridge calls arriving afterwards find no host and fall back to their
        // defaults.
        stopLoading();
        removeJavascriptInterface("__MADPContext");
        setWebChromeClient(null);
        removeAllViews();
        destroy();
        activity = null;
    }

    /** 页面的会话存储 */
    private class ContextBridge {
        @JavascriptInterface
        public void sessionSetString(String key, String value) {
            ContextPool.MADContext ctx = ctx();
            if (ctx != null) {
                ctx.sessionSetString(key, value);
            }
        }

        @JavascriptInterface
        public String sessionGetString(String key) {
            ContextPool.MADContext ctx = ctx();
            // Reading a key when no context is found returns "" rather than null; writes are
            // dropped in that case.
            return ctx == null ? "" : ctx.sessionGetString(key);
        }

        private ContextPool.MADContext ctx() {
            // activity is copied into a local once, so a release() running at the same time cannot
            // null it between the check and the use.
            Activity host = activity;
            // The id comes from the intent extras that Engine.launchStage filled in under
            // ContextPool.KEY_CONTEXT_ID.
            return host == null ? null : ContextPool.sharedPool().get(host.getIntent().getExtras());
        }
    }
}

/*
 * Hosts the app's main web view in a fragment and loads a start URL that comes from its arguments.
 * It also registers a window manager on the Platform singleton, which opens, shows, hides, reloads
 * and closes extra web windows as dialog fragments held in WebViewDialogPool. setStartUrl must run
 * before onCreate, which copies the arguments or saved state into startUrl and exist. onCreateView
 * then builds a fresh YuWebView, installs the manager and clients, and starts loading. Reaching
 * 100% progress is published through loadCompleteObservable, and onDestroyView destroys the view
 * and clears the pool.
 */
package fox.core.view;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.torlario.mobile.webview.R;

import fox.core.ICallback;
import fox.core.IWebViewManager;
import fox.core.Platform;
import fox.core.resource.utils.FileOperate;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;
import fox.core.view.protocol.ProtocolUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewFragment extends Fragment {
    private static final String EXTRA_KEY_START_URL = "extra_key_start_url";
    private static final String EXTRA_KEY_FILE_EXIST = "extra_key_file_exist";
    private Class TAG = WebViewFragment.class;
    private YuWebView webView = null;
    /**
     * Time of the last back press that showed the exit tip; starting at 0 makes the first press
     * always show the tip, because the elapsed time is then far above 2000 ms.
     */
    private long mExitTime = 0;
    private String startUrl;
    private boolean exist;

    /**
     * Set with postValue, so the progress callback may publish from any thread; observers get true
     * each time progress reaches 100.
     */
    private final MutableLiveData<Boolean> loadCompleteObservable = new MutableLiveData<>();

    public MutableLiveData<Boolean> getLoadCompleteObservable() {
        return loadCompleteObservable;
    }

    /**
     * Replaces the fragment arguments, so it must run before onCreate reads them; the URL is
     * normalised by formatUrl first.
     */
    public void setStartUrl(String url, boolean isExistLocalFile) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_START_URL, formatUrl(url));
        bundle.putBoolean(EXTRA_KEY_FILE_EXIST, isExistLocalFile);
        setArguments(bundle);
    }

    public void setStartUrl(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_START_URL, formatUrl(url));
        bundle.putBoolean(EXTRA_KEY_FILE_EXIST, true);
        setArguments(bundle);
    }

    private String formatUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///")) {
            return url;
        }
        return "file:///" + FileOperate.convert2AbsFullPath(url);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 优先从保存的状态恢复，否则读取创建时传入的参数
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getArguments();
        }
        if (bundle != null) {
            startUrl = bundle.getString(EXTRA_KEY_START_URL);
            // A missing flag reads as false, which blocks loading of a local start page.
            exist = bundle.getBoolean(EXTRA_KEY_FILE_EXIST, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment manager attaches the returned root itself.
        View root = inflater.inflate(R.layout.web_webview_fragment, null);
        FrameLayout rootView = root.findViewById(R.id.webViewFl);
        // Clears anything already in the container so the new web view is its only child.
        if (rootView.getChildCount() > 0) {
            rootView.removeAllViews();
        }
        webView = new YuWebView(getContext());
        rootView.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The manager is registered before the first load, so calls made by the page reach this
        // fragment's child fragment manager.
        setWebViewManager();
        AndroidBug5497Workaround.assistActivity(getActivity());
        initWeb();
        // startUrl must be set by now, or startsWith throws. Remote pages always load, while local
        // pages load only when the file is known to exist.
        if (startUrl.startsWith("file:///")) {
            if (exist) {
                startWeb();
            }
        } else {
            startWeb();
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopWeb();
        // Pooled dialogs belong to this fragment's child fragment manager, so they are dropped
        // together with the view.
        WebViewDialogPool.getInstance().clear();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written so that onCreate can restore the same URL and flag when the fragment is
            // recreated.
            outState.putString(EXTRA_KEY_START_URL, startUrl);
            outState.putBoolean(EXTRA_KEY_FILE_EXIST, exist);
        }
    }

    /**
     * 初始化WebView配置
     */
    private void initWeb() {
        webView.setWebContentsDebuggingEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            // Starts at a fixed value; each intercepted payment page is sent with the previous one
            // as its Referer and then becomes the Referer for the next.
            String referer = "http://h5.example";

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                LogHelper.info(TAG, "xwaikview client======onPageStarted" + url);
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                LogHelper.info(TAG, "xwaikview client======onPageFinished");
                super.onPageFinished(webView, url);
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                LogHelper.info(TAG, "xwaikview client======onLoadResource:" + url);
                super.onLoadResource(webView, url);
            }

            // Payment-app schemes go to an external app via ACTION_VIEW; if startActivity throws,
            // false lets the web view handle the URL. All other URLs are loaded explicitly into
            // this same view and reported as handled.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                LogHelper.info(TAG, "xwaikview client======shouldOverrideUrlLoading:" + url);
                try {
                    //微信/支付宝支付
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                // H5支付，带上Referer请求头
                if (url.contains("https://wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", referer);
                    webView.loadUrl(url, extraHeaders);
                    referer = url;
                    return true;
                }

                webView.loadUrl(url);
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                LogHelper.info(TAG, "xwaikview client======shouldInterceptRequest:" + url);
                LogHelper.info(WebViewFragment.class, "资源加载request  url = " + url);
                // Any request whose URL ends in foxsdk.js, from any host, is answered with the
                // bundled SDK script; if the asset cannot be opened the null response lets the
                // normal load go ahead.
                if (url.endsWith("foxsdk.js")) {
                    WebResourceResponse response = null;
                    try {
                        InputStream inputStream = webView.getContext().getAssets().open("version/sdkjs/fox.sdk.umd.js");
                        response = new WebResourceResponse("application/javascript", "UTF-8", inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return response;
                } else {
                    return super.shouldInterceptRequest(webView, url);
                }
            }


            /**
             * 加载https网页证书校验失败时的回调
             */
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // A page with a certificate error is cancelled rather than shown.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Load errors are only logged; no error page is shown.
                LogHelper.info(TAG, "xwaikview client======onReceivedLoadError");
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(webView, url, message, jsResult);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Can fire more than once per page, and each time posts true again.
                if (newProgress == 100) {//加载完成
                    LogHelper.info(WebViewFragment.class, "资源加载完成");
                    loadCompleteObservable.postValue(true);
                }
            }

        });


    }

    private void setWebViewManager() {
        // Methods that touch fragments post their work to the UI thread; getAllWebView and
        // webViewIsExist read the pool directly on the caller's thread.
        Platform.getInstance().setWebViewManager(new IWebViewManager() {
            @Override
            public void createWebView(String url, String windowId, HashMap<String, String> params) {
                LogHelper.info(TAG, "createWebView");
                Runnable runnable = () -> {
                    // Builds and pools the dialog without showing it; showWebView can show it
                    // later by windowId.
                    create(url, windowId, params, null);
                };
                Platform.getInstance().runOnUiThread(runnable);
            }

            @Override
            public void showWebView(String windowId) {
                Runnable runnable = () -> {
                    WebViewDialogFragment webViewDialogFragment = WebViewDialogPool.getInstance().get(windowId);
                    if (webViewDialogFragment != null) {
                        // The windowId doubles as the fragment tag.
                        webViewDialogFragment.show(WebViewFragment.this.getChildFragmentManager(), windowId);
                    }
                };
                Platform.getInstance().runOnUiThread(runnable);
                LogHelper.info(TAG, "showWebView");
            }

            @Override
            public void hideWebView(String windowId) {
                Runnable runnable = () -> {
                    WebViewDialogFragment webViewDialogFragment = WebViewDialogPool.getInstance().get(windowId);
                    if (webViewDialogFragment != null) {
                        // Only dismissed, so the entry stays in the pool and can be shown again;
                        // closeWebView is the call that removes it.
                        webViewDialogFragment.dismiss();
                    }
                };
                Platform.getInstance().runOnUiThread(runnable);
                LogHelper.info(TAG, "hideWebView");
            }

            @Override
            public void closeWebView(String windowId) {
                Runnable runnable = () -> {
                    WebViewDialogFragment webViewDialogFragment = WebViewDialogPool.getInstance().remove(windowId);
                    if (webViewDialogFragment != null) {
                        webViewDialogFragment.dismiss();
                    }
                };
                Platform.getInstance().runOnUiThread(runnable);
                // Runs on the caller's thread, so the callback may fire before the scheduled
                // dismiss. It reports the stored zxCallBackService URL with status "0" only when a
                // callback is set and the URL is non-empty.
                String url = PreferencesUtil.getInstance().getParam("zxCallBackService", "").toString();
                ICallback openCallback = Platform.getInstance().getWebViewOpenCallback();
                JSONObject urlObject = new JSONObject();
                try {
                    urlObject.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (openCallback != null && !TextUtils.isEmpty(url)){
                    openCallback.run("0","OK",urlObject);
                }
                LogHelper.info(TAG, "closeWebView");
            }

            @Override
            public void getWebViewById(String windowId) {

            }

            @Override
            public void openWebView(String url, String windowId, HashMap<String, String> params) {
                Runnable runnable = () -> {
                    WebViewDialogFragment webViewDialogFragment;
                    webViewDialogFragment = create(url, windowId, params, null);
                    if (null != webViewDialogFragment) {
                        webViewDialogFragment.show(WebViewFragment.this.getChildFragmentManager(), windowId);
                    }
                };
                Platform.getInstance().runOnUiThread(runnable);
            }

            @Override
            public void reloadWebView(String windowId) {
                Runnable runnable = () -> {
                    ArrayList<String> webViews = WebViewDialogPool.getInstance().getWebViews();
                    //如果有dialogFragment，则刷新最后一个dialogFragment中的web页面；否则刷新当前web页面
                    if (webViews != null && webViews.size() > 0) {
                        WebViewDialogFragment webViewDialogFragment = WebViewDialogPool.getInstance().get(webViews.get(webViews.size() - 1));
                        if (null != webViewDialogFragment) {
                            webViewDialogFragment.reloadWeb();
                        }
                    } else {
                        WebViewFragment.this.reloadWeb();
                    }
                };
                Platform.getInstance().runOnUiThread(runnable);
            }

            @Override
            public ArrayList<String> getAllWebView() {
                return WebViewDialogPool.getInstance().getWebViews();
            }

            @Override
            public boolean webViewIsExist(String windowId) {
                return WebViewDialogPool.getInstance().get(windowId) != null;
            }

            @Override
            public void pushNewWebWindow(String url, @Nullable String animation) {
                Runnable runnable = () -> {
                    // The URL serves as both windowId and fragment tag; with no params the dialog
                    // gets width and height 0.
                    WebViewDialogFragment webViewDialogFragment = create(url, url, null, animation);
                    if (null != webViewDialogFragment) {
                        webViewDialogFragment.show(WebViewFragment.this.getChildFragmentManager(), url);
                    }
                };
                Platform.getInstance().runOnUiThread(runnable);
            }

            // Returns null when the fragment has no context; otherwise it builds the dialog, pools
            // it under windowId and returns it. Width and height come from params in dp and are
            // converted to pixels.
            private WebViewDialogFragment create(String url, String windowId, @Nullable HashMap<String, String> params, @Nullable String animationType) {
                WebViewDialogFragment webViewDialogFragment;
                Context context = WebViewFragment.this.getContext();
                if (context == null) {
                    return null;
                }
                int width = 0;
                int height = 0;
                if (params != null) {
                    // Example: width "300" with height missing parses width as 300, then
                    // parseInt(null) throws, so height stays 0.
                    try {
                        width = Integer.parseInt(params.get("width"));
                        height = Integer.parseInt(params.get("height"));
                    } catch (NumberFormatException ne) {
                        // 宽高缺失或非法时保留已解析的值，其余为0
                    }
                }
                webViewDialogFragment = new WebViewDialogFragment.Builder().setContainerId(windowId).setStartUrl(url)
                        .setHeight(AppUtils.dp2px(height, context))
                        .setWidth(AppUtils.dp2px(width, context))
                        .setAnimationType(animationType).onCreate();
                // Pooled before returning, so show, hide and close can find it by windowId.
                WebViewDialogPool.getInstance().put(windowId, webViewDialogFragment);
                return webViewDialogFragment;
            }


        });
    }


    public void startWeb() {
        LogHelper.info(WebViewFragment.class, "启动web browser");
        // Posted to the view's queue so loading starts after the current layout pass; no extra
        // headers are sent.
        webView.post(() -> webView.loadUrl(startUrl, null));
    }

    public void reloadWeb() {
        // Guarded because the manager can request a reload before onCreateView has built the view.
        if (webView != null) {
            webView.reload();
        }
    }

    private void stopWeb() {
        // false clears only the in-memory cache, keeping cached files on disk.
        webView.clearCache(false);
        webView.stopLoading();
        // onCreateView makes a new web view, so this one is released with its view
        webView.destroy();
    }

    /**
     * Returns true when the back key is consumed, and false for other keys or when detached so the
     * host can handle them.
     */
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        if (getContext() == null) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ArrayList<String> webViews = WebViewDialogPool.getInstance().getWebViews();
            // The topmost dialog is removed from the pool, but it is dismissed only while this
            // fragment still has a fragment manager.
            if (webViews.size() > 0) {
                WebViewDialogFragment webViewDialogFragment
                        = WebViewDialogPool.getInstance().remove(webViews.get(webViews.size() - 1));
                if (getFragmentManager() != null) {
                    webViewDialogFragment.dismiss();
                }
            } else if (webView.canGoBack() && webView != null) {
                webView.goBack();
            } else {
                // Example: a press with mExitTime 0 shows the tip; a press 1500 ms later finishes
                // the activity, while one 2500 ms later shows the tip again and restarts the
                // window.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(getContext(), R.string.web_back_exit_tip, Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    Objects.requireNonNull(getActivity()).finish();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 重新展示用户协议弹框
     */
    public void showProtocol() {
        // The dialog is built by ProtocolUtil, which gets this fragment as its host.
        ProtocolUtil.initDialog(this);
    }
}

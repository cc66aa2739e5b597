/*
 * Hosts a page in a MADWebView inside the MADPActivity container and routes web-view events to the
 * shared pageHelper UI (progress bar, placeholder, close button) and to a StageConfig delegate.
 * initView builds the web view, loads the bundle's "__Path" URL, and creates the delegate. Unless
 * "x-checkWhitePixel" is "no", it also creates a WhiteCheckUtil. The checker follows the page:
 * onRequest resets it, onPageFinished starts it, pause and resume pause and resume it, and
 * releaseResouces cancels it. Lifecycle states and JS-API injection go to the delegate, and the
 * StageListener callbacks dispatch window events into the page. Error pages offer a retry that
 * calls reload.
 */
package tech.belnevex.core.container;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.MADWebView;
import tech.belnevex.core.R;
import tech.belnevex.core.customview.CustomErrorPageTemplate;
import tech.belnevex.core.customview.MADPCustomViewManager;
import tech.belnevex.core.f.StageConfig;
import tech.belnevex.core.f.StageListener;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.permission.Rationale;
import tech.belnevex.core.permission.RationaleListener;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.utils.WhiteCheckUtil;
import tech.belnevex.core.utils.WhiteCheckUtil.WhiteCheckCallback;

public class MADPWebActivity extends MADPActivity implements MADWebView.WebViewEventListener,
        StageListener,
        WhiteCheckCallback {

    private static final String TAG = "MADPWebActivity";
    /**
     * Created in initView with this activity as its listener. It stays null before initView, so
     * every use is null-checked.
     */
    private StageConfig delegate;
    /**
     * Set in initView and nulled in releaseResouces. Callbacks that may run after release check it
     * for null first.
     */
    protected MADWebView mWebView;
    /**
     * The "__Path" value from the bundle. reload loads this same URL again, not the page the user
     * has navigated to.
     */
    private String url;
    /**
     * Null when "x-checkWhitePixel" is exactly "no". Every use is guarded.
     */
    private WhiteCheckUtil whiteCheckUtil;

    @Override
    protected void backPressed() {
        super.backPressed();
        // The delegate hears about back before the session flag is checked, so it is told even
        // when the page handles back itself.
        if (delegate != null) {
            delegate.onBack();
        }
        // The session value "__handleBackEvent" set to "yes" makes this method return early, so
        // the activity is not finished here.
        String stopBack = ctx.sessionGetString("__handleBackEvent");
        if (stopBack.equals("yes")) {
            return;
        }
        // Finishes when the web view has already been released or mWebView.handleBack() returns true.
        // Otherwise the activity stays open.
        if (mWebView == null || mWebView.handleBack()) {
            ctx.finish();
        }
    }

    /**
     * Callable from any thread. The script runs on the UI thread, where WebView calls must happen,
     * and its result is ignored. It is silently dropped if the web view has been released.
     */
    public void dispatchJSEvent(final String evt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mWebView) {
                    MADPLogger.d("WebActivity::dispatchJSEvent"
                            + "::javascript:" + evt );
                    mWebView.evaluateJavascript(evt,null);
                }
            }
        });
    }

    @Override
    public void eventAppear() {
        if (mWebView == null) {
            MADPLogger.d("WebActivity::eventAppear" + "::mWebView is null");
        } else {
            // Fires the page's own event object held on window.context, so the page script must
            // have defined it.
            mWebView.evaluateJavascript("window.dispatchEvent(context.eventAppear)",null);
        }
    }

    @Override
    public void eventBack() {
        if (mWebView == null) {
            MADPLogger.d("WebActivity::onBackPressed" + "::mWebView is null");
        } else {
            mWebView.evaluateJavascript("window.dispatchEvent(context.eventBack)",null);
        }
    }

    @Override
    public void eventDisAppear() {
        if (mWebView == null) {
            MADPLogger.d("WebActivity::eventDisAppear" + "::mWebView is null");
        } else {
            mWebView.evaluateJavascript("window.dispatchEvent(context.eventDisappear)",null);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mWebView = new MADWebView(MADPWebActivity.this);
        // Colour 0 is fully transparent ARGB, so views beneath the web view show through until the
        // page paints.
        mWebView.setBackgroundColor(0);
        mWebView.bind(this, this);
        mWebView.setGeolocationEnabled(true);
        url = bundle.getString("__Path");
        mWebView.loadUrl(url);
        // Beneath the placeholder and right bar that pageHelper has already added.
        ((ViewGroup) findViewById(android.R.id.content)).addView(mWebView, 0);

        delegate = new StageConfig();
        delegate.setListener(this);
        // Only the exact value "no" disables the checker. An absent (null) parameter enables it,
        // and "no".equals avoids a null dereference.
        if(!"no".equals(ctx.getParam("x-checkWhitePixel"))){
            // The scale parameter is passed through unchecked, so a null value reaches
            // WhiteCheckUtil.
            whiteCheckUtil = new WhiteCheckUtil(wActivity.get(), ctx.getParam("x-checkWhitePixelScale"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result after base handling so the web view can complete requests it started
        // itself.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MADPLogger.d("WebActivity" + "--[onConfigurationChanged]" + "--newConfig"
                + ".screenHeightDp:" + newConfig.screenHeightDp + ", newConfig.screenWidthDp" + newConfig.screenWidthDp);
    }

    @Override
    public void onContextJSAPIInjectSuccess(final boolean status) {
        MADPLogger.d("WebActivity" + "--[onContextJSAPIInjectSuccess]"
                + "--status:" + status);
        if (delegate != null) {
            // The delegate state is checked when the task runs 300 ms later, not when it is
            // posted. A status that arrives after delegate.isReady() has become true is dropped.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!delegate.isReady()) {
                        delegate.onContextInjected(status);
                    }
                }
            }, 300);
        }
    }

    @Override
    public void onDownloadRequested(final String url, final String suggestedFilename,
                                    String mimeType,
                                    long contentLength, String contentDisposition,
                                    String userAgent) {
        // Storage permission is requested under code 10001 before any download. On a grant, the
        // file is fetched by URL with the suggested file name.
        AndPermission.with(this)
                .requestCode(10001)
                .permission(Permission.STORAGE)
                .callback(
                        new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String>
                                    grantPermissions) {
                                mWebView.download(
                                        MADPWebActivity.this,
                                        url, suggestedFilename);
                            }

                            @Override
                            public void onFailed(int requestCode, List<String>
                                    deniedPermissions) {
                                // A settings dialog appears only when a permission is permanently
                                // denied. An ordinary denial ends with nothing shown.
                                if (AndPermission.hasAlwaysDeniedPermission(
                                        MADPWebActivity.this,
                                        deniedPermissions)) {
                                    AndPermission
                                            .defaultSettingDialog(MADPWebActivity.this)
                                            .show();
                                }
                            }
                        }).rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission
                                .rationaleDialog(MADPWebActivity.this, rationale)
                                .show();
                    }
                }).start();
    }

    @Override
    public void onExternalPageRequest(final String requestUrl) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Only logs. The error page comes from showWebErrorPage, not from this callback.
        MADPLogger.d("WebActivity::onPageError::" +
                "errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = "
                + "[" + failingUrl + "]");
    }

    /**
     * Ends the loading stage. A custom loading template is told the "web" load succeeded;
     * otherwise pageHelper.removePlaceholder() handles the default loading view.
     */
    @Override
    public void onPageFinished(String url) {
        MADPLogger.d("WebActivity" + "::onPageFinished" + "::url: " + url);
        pageHelper.setPageLoading(false);
        if (MADPCustomViewManager.getInstance().getCustomLoadingViewTemplate() != null) {
            MADPCustomViewManager.getInstance().getCustomLoadingViewTemplate().loadingEnd(wActivity.get(), ctx, "web", true, "");
            pageHelper.setPlaceholderHidden(true);
        } else {
            pageHelper.removePlaceholder();
        }
        if (pageHelper != null) {
            pageHelper.setRightCloseVisible(false);
            pageHelper.setProgressBarVisible(false);
        }
        // Checking starts only once the page has finished, so it inspects rendered content.
        // onRequest resets the state before the next load.
        if(whiteCheckUtil != null){
            whiteCheckUtil.startWhiteCheck();
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Shown at every page start unless "x-progressBar" is "no". onPageFinished hides it again.
        if (pageHelper != null && !"no".equals(ctx.getParam("x-progressBar"))) {
            pageHelper.setProgressBarVisible(true);
        }
    }

    @Override
    protected void onPause() {
        if (mWebView == null) {
            MADPLogger.d("WebActivity::onPause" + "::mWebView is null");
        } else {
            // The web view pauses before the base class and the delegate do. onResume mirrors this
            // order.
            mWebView.onPause();
        }
        super.onPause();

        if (delegate != null) {
            delegate.onStateChanged(StageConfig.STATE_PAUSE);
        }

        if(whiteCheckUtil != null){
            whiteCheckUtil.pauseCheck();
        }
    }

    @Override
    public void onProgressChanged(int newProgress) {
        if (pageHelper != null) {
            // The value is passed through unscaled. pageHelper decides how it maps to the bar.
            pageHelper.setProgress(newProgress);
        }
    }

    @Override
    public void onRequest(String url) {
        if (whiteCheckUtil!=null){
            // Each new request clears the previous result, so the next onPageFinished checks the
            // new page from scratch.
            whiteCheckUtil.resetCheckState();
        }
    }

    @Override
    protected void onResume() {
        if (mWebView == null) {
            MADPLogger.d("WebActivity::onResume" + "::mWebView is null");
        } else {
            mWebView.onResume();
        }
        super.onResume();

        if (delegate != null) {
            delegate.onStateChanged(StageConfig.STATE_RESUME);
        }

        if(whiteCheckUtil != null){
            whiteCheckUtil.resumeCheck();
        }
    }

    /**
     * Teardown order: base class, white-pixel checker, web view, then delegate. The web view is
     * nulled after release(), so later callbacks find null and skip their work.
     */
    @Override
    protected void releaseResouces() {
        MADPLogger.d("WebActivity" + "--[releaseResouces]" + "--activity:"
                + this);
        super.releaseResouces();
        if (whiteCheckUtil!=null){
            whiteCheckUtil.cancelPendingChecks();
        }
        if (mWebView != null) {
            // The title is cleared while the web view still exists, just before it is released
            // below.
            mWebView.setH5Title("");
        }
        if (mWebView != null) {
            MADPLogger.d("WebActivity" + "--[releaseResouces]" + "--mWebView onDestroy");
            mWebView.release();
            mWebView = null;
        }
        if (delegate != null) {
            delegate.release();
        }
    }

    @Override
    public void reload() {
        // Shows the placeholder again after starting the load. onPageFinished then hides or
        // removes it, as for the first load.
        final Runnable refresh = new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.loadUrl(url);
                }
                if (pageHelper != null) {
                    pageHelper.showPlaceholder();
                }
            }
        };
        // Runs synchronously when already on the main thread. Otherwise it is posted, and the
        // caller returns before the load starts.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            refresh.run();
        } else {
            runOnUiThread(refresh);
        }
    }

    @Override
    public void showWebErrorPage(String content) {
        MADPLogger.d(TAG, "showWebErrorPage: content = " + content);
        // Takes the content view of the activity held by wActivity. Both the custom template and
        // the default page attach to it.
        final ViewGroup contentView = wActivity.get().getWindow().getDecorView().findViewById(android.R.id.content);
        final CustomErrorPageTemplate customErrorPageTemplate = MADPCustomViewManager.getInstance().getCustomErrorPageTemplate();
        if (customErrorPageTemplate != null) {
            MADPLogger.d("WebActivity" + "::timerhandler" + "::handleMessage" + "::" + "CustomErrorPage");
            // The custom template receives the activity, the content view and the web view, which
            // is null after release.
            customErrorPageTemplate.showWebErrorPage(this, contentView, mWebView);
        } else {
            MADPLogger.d("WebActivity" + "::timerhandler" + "::handleMessage" + "::" + "DefaultErrorPage");
            // Inflated without a parent. It is attached below with explicit full-size layout
            // params.
            final View errorPage = LayoutInflater.from(this).inflate(R.layout.madp_common_error, null);
            TextView title = errorPage.findViewById(R.id.title);
            TextView message = errorPage.findViewById(R.id.message);
            Button negtive = errorPage.findViewById(R.id.negtive);
            Button positive = errorPage.findViewById(R.id.positive);
            title.setText("错误提示");
            message.setText(content);
            negtive.setText("退出");
            positive.setText("重试");
            negtive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The error page is removed before the activity finishes through
                    // AppManagerDelegate, so it is not left attached.
                    contentView.removeView(errorPage);
                    AppManagerDelegate.getInstance().finishActivity(wActivity.get());
                }
            });
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The error page is removed before reload, so the placeholder that reload
                    // shows is not hidden behind it.
                    contentView.removeView(errorPage);
                    reload();
                }
            });
            // MATCH_PARENT in both directions covers the whole content area. Because the page is
            // added last, it draws above the web view and placeholder. Each call adds another
            // page.
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentView.addView(errorPage, layoutParams);
        }
    }
}

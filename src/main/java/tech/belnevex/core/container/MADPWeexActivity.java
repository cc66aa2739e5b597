/*
 * Hosts a Weex page. initView takes the bundle URI from the intent data, overridden by
 * ctx.getPath() when that is non-null. If neither exists it finishes; otherwise it adds a
 * FrameLayout container beneath pageHelper's views. initData then calls loadBundleWhenReady, which
 * retries every second until WXSDKEngine is initialized and then has renderBundle build a fresh
 * WXSDKInstance. Render success or exception ends the loading placeholder. Lifecycle, activity and
 * permission results go to the instance while it exists. releaseResouces, also reached from onStop
 * when finishing, tears the instance down.
 */
package tech.belnevex.core.container;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.storage.WXStorageModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.R;
import tech.belnevex.core.customview.MADPCustomViewManager;
import tech.belnevex.core.splash.CustomSplashUtil;
import tech.belnevex.core.utils.ActivityUtil;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.utils.ScreenUtil;

public class MADPWeexActivity extends MADPActivity implements
        IWXRenderListener,
        WXSDKInstance.NestedInstanceInterceptor {

    /**
     * Null until renderBundle runs. It is replaced on every render and nulled in releaseResouces,
     * so each use is null-checked.
     */
    protected WXSDKInstance instance;
    protected ViewGroup container;
    protected Uri bundleUri;
    private boolean ready = false;
    /**
     * Created lazily on the first configuration change and reused after that.
     */
    private WXStorageModule storageModule = null;

    @Override
    protected void backPressed() {
        super.backPressed();
        if (instance != null) {
            // Finishes only when the instance exists and does not consume back. With no instance,
            // back does nothing here.
            if (!instance.onBackPressed()) {
                ctx.finish();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When pageHelper.handleTouchEvent(ev) claims the event, it is still dispatched normally, but false is
        // returned to the caller whatever the dispatch result.
        if (pageHelper != null && pageHelper.handleTouchEvent(ev)) {
            super.dispatchTouchEvent(ev);
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // If the engine is not initialized yet, rendering is deferred, so instance may still be
        // null when it is handed to pageHelper.
        if (bundleUri == null) {
            return;
        }
        loadBundleWhenReady(bundleUri.toString());
        pageHelper.initSplashWithInstance(instance);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Intent data is only the fallback. A non-null ctx.getPath() below replaces it.
        bundleUri = getIntent().getData();
        super.initView(savedInstanceState);
        String bundleUrl = ctx.getPath();
        MADPLogger.i(MADPWeexActivity.class.getSimpleName(),
                "bundleUrl==" + bundleUrl);
        if (bundleUrl != null) {
            bundleUri = Uri.parse(bundleUrl);
        }
        // With no URI, the activity finishes before the container exists. initData then returns
        // early because bundleUri is still null.
        if (bundleUri == null) {
            MADPLogger.d("WeexActivity" + "--[onCreate]" + "--无法载入该功能:[mUri=null"
                    + ",path=" + bundle.getString("__Path") + " ,name="
                    + bundle.getString("__Name"));
            finish();
            return;
        }

        // Container for weex instance
        container = new FrameLayout(this);
        // Beneath the placeholder and right bar that pageHelper has already added.
        ((ViewGroup) findViewById(android.R.id.content)).addView(container, 0);

        pageHelper.initBlurOnTouchOutside();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (instance != null) {
            // Forwarded only while an instance exists. Results arriving before the first render or
            // after release are not delivered to Weex.
            instance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any value other than exactly "no", including an absent parameter, enables this handling.
        if (!"no".equals(ctx.getParam("x-ConfigurationChanged"))) {
            MADPLogger.d("WeexActivity" + "--[onConfigurationChanged]" + "--newConfig.screenHeightDp:"
                    + newConfig.screenHeightDp + ", "
                    + "newConfig.screenWidthDp" + newConfig.screenWidthDp);

            if (storageModule == null) {
                storageModule = new WXStorageModule();
            }

            // The new width in dp is converted to pixels and stored as its decimal string, so the
            // re-rendered page can read it from Weex storage.
            String currentScreenWidth = String.valueOf(
                    ScreenUtil.dp2px(this, newConfig.screenWidthDp));
            storageModule.setItem("CurrentScreenWidth",
                    currentScreenWidth, null);
            storageModule.setItem("IsTabPage", "yes", null);
            MADPLogger.d("screenInfo", "width = " + ScreenUtil.dp2px(this,
                    newConfig.screenWidthDp));
            MADPLogger.d("screenInfo", "height = " + ScreenUtil.dp2px(this,
                    newConfig.screenHeightDp));
            // A full re-render follows, which destroys the current instance and builds a new one.
            reload();
        }
    }

    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {
        MADPLogger.d(MADPWeexActivity.class.getSimpleName(),
                "Nested Instance created.");
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Loading ends as failed, and msg is passed to a custom template if one exists.
        pageHelper.setPageLoading(false);
        if (MADPCustomViewManager.getInstance().getCustomLoadingViewTemplate() != null) {
            MADPCustomViewManager.getInstance().getCustomLoadingViewTemplate().loadingEnd(wActivity.get(), ctx, "weex", false, msg);
            pageHelper.setPlaceholderHidden(true);
        } else {
            pageHelper.removePlaceholder();
        }
        MADPLogger.d("WARenderListener", "onException" + " errCode:"
                + errCode +
                " " +
                "Render ERROR:" + msg);
        // A dialog appears only for this exact message string and only while AppManagerDelegate
        // reports a current activity.
        if ("通讯异常,证书不合法".equals(msg) && AppManagerDelegate.getInstance().currentActivity() != null) {
            // Built on the activity AppManagerDelegate reports as current, which need not be this
            // one.
            AlertDialog.Builder builder = new AlertDialog.Builder(AppManagerDelegate.getInstance().currentActivity(), R.style.ErrorDialogTheme);
            builder.setTitle("错误");
            builder.setMessage(msg);
            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The only button exits the whole app. The dialog cannot be cancelled or
                    // dismissed by touching outside it.
                    AppManagerDelegate.getInstance().exitApp();
                }
            });
            final AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Window dialogWindow = alertDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Width is 85% of the display width, truncated. For example, a 1080 px display gives
            // (int) 918.0 = 918. Height wraps the content.
            lp.width = (int) (display.getWidth() * 0.85);
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        MADPLogger.d("WeexActivity::onMultiWindowModeChanged::isInMultiWindowMode-->" + isInMultiWindowMode);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden before the instance is paused, so it does not stay up over the
        // next screen.
        if (ActivityUtil.isSoftInputVisible(wActivity.get())) {
            ActivityUtil.hideSoftInput(wActivity.get());
        }
        if (instance != null) {
            instance.onActivityPause();
        }
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance wxsdkInstance, int width,
                                 int height) {
        MADPLogger.d("WARenderListener", "onRefreshSuccess");
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        MADPLogger.d("WARenderListener", "onRenderSuccess");
        pageHelper.setPageLoading(false);
        if (MADPCustomViewManager.getInstance().getCustomLoadingViewTemplate() != null) {
            MADPCustomViewManager.getInstance().getCustomLoadingViewTemplate().loadingEnd(wActivity.get(), ctx, "weex", true, "");
            pageHelper.setPlaceholderHidden(true);
        } else {
            pageHelper.removePlaceholder();
        }
        // On success the right button is removed as well. The exception path leaves it in place.
        pageHelper.removeRightButton();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (instance != null) {
            instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (instance != null) {
            instance.onActivityResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (instance != null) {
            instance.onActivityStop();
        }
        // When finishing, the instance is torn down at stop instead of waiting for destruction.
        // Because release nulls its fields, a later call finds nothing to free.
        if (isFinishing()) {
            releaseResouces();
        }
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        MADPLogger.d("WeexActivity::onTopResumedActivityChanged::isTopResumedActivity-->" + isTopResumedActivity);

    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        MADPLogger.d("into--[onViewCreated]");
        // The view is added only if it has no parent, because ViewGroup.addView throws
        // IllegalStateException for a child that already has one.
        if (view.getParent() == null) {
            container.addView(view);
        }
        container.requestLayout();
        MADPLogger.d("WARenderListener", "onViewCreated");
    }

    @Override
    public void releaseResouces() {
        super.releaseResouces();
        MADPLogger.d("WeexActivity" + "--[releaseResouces]" + "--activity:"
                + this);
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        // The render listener and interceptor are detached before destroy, so the dying instance
        // cannot call back into this activity.
        if (instance != null) {
            instance.onActivityDestroy();
            instance.registerRenderListener(null);
            instance.setNestedInstanceInterceptor(null);
            instance.destroy();
            instance = null;
        }
    }

    @Override
    public void reload() {
        // Does nothing without a URI. Otherwise it shows the placeholder and renders again through
        // the same engine wait.
        if (bundleUri != null) {
            if (pageHelper != null) {
                pageHelper.showPlaceholder();
            }
            loadBundleWhenReady(bundleUri.toString());
        }
    }

    private void loadBundleWhenReady(final String bundleUrl) {
        // Retries every 1000 ms on mHandler with no limit until the engine reports it is
        // initialized.
        if (!WXSDKEngine.isInitialized()) {
            MADPLogger.d(MADPWeexActivity.class.getSimpleName(),
                    "loadWXfromService() wait WXSDKEngine init complete...");
            mHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    loadBundleWhenReady(bundleUrl);
                }
            }, 1000);
        } else {
            renderBundle(bundleUrl);
        }
    }

    private void renderBundle(String bundleUrl) {
        // Any previous instance is destroyed with its views, and each render adds a fresh
        // RenderContainer to the container.
        if (instance != null) {
            instance.destroy();
            container.removeAllViews();
        }

        final RenderContainer renderContainer = new RenderContainer(this);
        container.addView(renderContainer);

        instance = new WXSDKInstance(this);
        // The splash callback receives the instance before its render container, listeners and URL
        // are set.
        if (CustomSplashUtil.getInstance().getSplashCallBack() != null) {
            CustomSplashUtil.getInstance().getSplashCallBack().renderBegin(instance);
        }

        instance.setRenderContainer(renderContainer);
        instance.registerRenderListener(this);
        instance.setNestedInstanceInterceptor(this);
        instance.setBundleUrl(bundleUrl);
        instance.setTrackComponent(true);
        // onActivityCreate runs before renderByUrl, so the instance has its created state when
        // rendering begins.
        instance.onActivityCreate();
        // Weex homepage render strategy
        instance.renderByUrl(MADPWeexActivity.class.getSimpleName(), bundleUrl,
                null, /* Option */
                null, WXRenderStrategy.APPEND_ASYNC);
    }
}

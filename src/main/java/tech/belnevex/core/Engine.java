/*
 * Sets up the engine's shared static state and opens pages in the right container activity.
 * initEnvironment stores the Application, registers activity tracking once per Application, starts
 * the Weex SDK with two native modules and then runs the callback; it must run first, because
 * launchStage does nothing while application is null. launchStage resolves the stage path against
 * STAGE_BASE and creates a ContextPool context for the page. It then picks a container class from
 * the file suffix and the x-* query parameters, and starts it either from the current activity or
 * from the Application with NEW_TASK.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.weex.WXSDKEngine;

import tech.belnevex.core.container.MADPTranslucentActivity;
import tech.belnevex.core.container.MADPTranslucentWithHeightActivity;
import tech.belnevex.core.container.MADPWebActivity;
import tech.belnevex.core.container.MADPWeexActivity;
import tech.belnevex.core.interfaces.UpdateErrorListener;
import tech.belnevex.core.utils.EnvironmentConfig;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.weexsupport.module.WXLansaTecFaceModule;
import tech.belnevex.core.weexsupport.module.WXLansaTecOCRModule;

/**
 * MADP引擎：初始化环境，按页面路径打开容器
 */
public class Engine {

    /** 页面（stage）所在目录：assets/madp/ */
    public static final String STAGE_BASE = "file:///android_asset/madp/";
    public static final String SECURE_PREFS = "madp_secure";

    /**
     * Null until initEnvironment runs; launchStage treats null as "engine not initialized" and
     * returns without opening anything.
     */
    private static Application application;
    private static EnvironmentConfig environmentConfig;
    private static UpdateErrorListener updateErrorListener;
    private static String burialPointHost;
    /**
     * Static, so one Bundle is shared by every caller of getBundle and setBundle across the
     * process.
     */
    private static Bundle bundle;

    /**
     * Called synchronously at the end of initEnvironment, after the Weex SDK is initialized and
     * both modules are registered.
     */
    public interface InitEnvCallback {
        void doInitFinish();
    }

    public static void initUpdateErrorListener(UpdateErrorListener listener) {
        updateErrorListener = listener;
    }

    public static void initEnvironment(Application app, EnvironmentConfig config, InitEnvCallback callback) {
        environmentConfig = config;
        // This check runs before application is overwritten, so calling initEnvironment again with
        // the same Application does not add a second ActivityStackCallbacks, which would record
        // every activity twice.
        if (application != app) {
            app.registerActivityLifecycleCallbacks(new ActivityStackCallbacks());
        }
        application = app;
        WXSDKEngine.initialize(app);
        // The string passed here is the module name Weex pages use to look up the native class.
        WXSDKEngine.registerModule("WXLansaTecFaceModule", WXLansaTecFaceModule.class);
        WXSDKEngine.registerModule("WXLansaTecOCRModule", WXLansaTecOCRModule.class);
        MADPLogger.d("Engine--[initEnvironment]--完成");
        // The callback is optional; null is skipped.
        if (callback != null) {
            callback.doInitFinish();
        }
    }

    /** 埋点服务地址，空则不上送 */
    public static void startBurialPointWithHost(String host) {
        burialPointHost = host;
    }

    public static Bundle getBundle() {
        return bundle;
    }

    public static void setBundle(Bundle newBundle) {
        bundle = newBundle;
    }

    /**
     * 打开页面：stage 是 STAGE_BASE 下的相对路径或完整地址，查询参数带给页面（含 x-* 参数）。
     * .vue 是 Weex 页面，其余是 H5 页面。
     */
    public static void launchStage(String stage) {
        if (application == null || TextUtils.isEmpty(stage)) {
            MADPLogger.e("Engine--[launchStage]--引擎未初始化或页面为空:" + stage);
            return;
        }
        String url = Uri.parse(stage).getScheme() == null ? STAGE_BASE + stage : stage;
        Uri uri = Uri.parse(url);
        // The last path segment, such as "index.vue", picks the container; it is null when the URL
        // has no path.
        String name = uri.getLastPathSegment();
        // The context is created before the container is chosen because the x-* parameters are
        // read through ctx.getParam.
        ContextPool.MADContext ctx = ContextPool.sharedPool().create(application, name, url);

        // Anything whose name does not end in ".vue", including a null name, opens in the web
        // container.
        Class<? extends Activity> container = MADPWebActivity.class;
        if (name != null && name.endsWith(".vue")) {
            // x-heightScale takes priority over the other flags; e.g. "a.vue?x-transparent=yes"
            // opens MADPTranslucentActivity, but "a.vue?x-heightScale=0.5&x-transparent=yes" opens
            // MADPTranslucentWithHeightActivity.
            if (!TextUtils.isEmpty(ctx.getParam("x-heightScale"))) {
                container = MADPTranslucentWithHeightActivity.class;
            } else if (!TextUtils.isEmpty(ctx.getParam("x-pluginmodule")) || "yes".equals(ctx.getParam("x-transparent"))) {
                container = MADPTranslucentActivity.class;
            } else {
                container = MADPWeexActivity.class;
            }
        }
        MADPLogger.d("Engine--[launchStage]--" + container.getSimpleName() + ":" + url);

        Intent intent = new Intent(application, container);
        intent.setData(uri);
        intent.putExtra("__Path", url);
        intent.putExtra("__Name", name);
        // The context id lets the opened container, and MADWebView's bridge reading the intent
        // extras, find this page's context in ContextPool.
        intent.putExtra(ContextPool.KEY_CONTEXT_ID, ctx.id);
        Activity current = AppManagerDelegate.getInstance().currentActivity();
        // When there is a live activity, the container is started from it and joins its task; the
        // Application context has no task, so that path needs FLAG_ACTIVITY_NEW_TASK.
        if (current != null && !current.isFinishing()) {
            current.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }
    }

    /** 把应用的Activity记入 AppManagerDelegate */
    private static class ActivityStackCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Only creation and destruction are recorded, so AppManagerDelegate holds activities
            // created after these callbacks were registered until they are destroyed; launchStage
            // asks it for the current one.
            AppManagerDelegate.getInstance().addActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AppManagerDelegate.getInstance().removeActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}

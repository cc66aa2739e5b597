/*
 * Process-wide singleton holding the application, the current main activity, the registered
 * activities, web bridges and callbacks, a UI-thread executor, and static request-interception
 * defaults. setApplication with a different Application empties the activity records and web
 * extensions. cleanExtensionRegistry clears the web extensions on its own as well. runOnUiThread
 * builds the executor on first use and runs the task inline when already on the UI thread.
 */
package fox.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import fox.core.cons.CustMsgHelperInfo;
import fox.core.cons.NotificationMsgHelperInfo;
import fox.core.event.YUEventBus;
import fox.core.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用全局平台：应用上下文、Activity 记录、网页桥接、UI 线程执行器与请求拦截配置
 */
public class Platform {

    /**
     * volatile lets double-checked locking in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile Platform instance;

    /** 语音播报队列 */
    public static List<String> voiceList = new ArrayList<>();
    /** 极光自定义消息 */
    public static List<CustMsgHelperInfo> msgList = new ArrayList<>();
    /** 极光通知消息 */
    public static List<NotificationMsgHelperInfo> notificationMsgList = new ArrayList<>();

    //请求拦截配置（getInterceptInfo 获取，失败时的默认值）
    private static String errorMsg = "网络异常，请稍后重试";
    /**
     * Both start at 5 and change only through the static setters below.
     */
    private static int defaultCount = 5;
    private static int requestTimes = 5;

    private Application application;
    /**
     * Set to null by cleanBaseActivity and by setApplication with a new Application.
     */
    private FragmentActivity baseActivity;
    /**
     * Copy-on-write, so exitApp and getTopRecordActivity can iterate while activities register or
     * unregister; the last one added counts as the top.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();
    /**
     * Bridges keyed by id; adding a second bridge with the same id replaces the first.
     */
    private final Map<String, IWebViewBridge> webViewBridges = new HashMap<>();
    private IWebViewBridge webViewBridge;
    private IWebViewManager webViewManager;
    private ICallback webViewOpenCallback;
    private UIEventExecutor uiEventExecutor;

    public static Platform getInstance() {
        if (instance == null) {
            synchronized (Platform.class) {
                if (instance == null) {
                    instance = new Platform();
                }
            }
        }
        return instance;
    }

    /**
     * 新的应用实例（新进程）从空的界面记录与网页扩展开始
     */
    public void setApplication(Application application) {
        // Compared by reference, so passing the same Application again keeps all state.
        if (this.application != application) {
            activities.clear();
            baseActivity = null;
            cleanExtensionRegistry();
        }
        this.application = application;
    }

    public Context getApplicationContext() {
        return application;
    }

    public Context getApplicationBaseContext() {
        // Returns the Application itself, the same as getApplicationContext.
        return application;
    }

    /**
     * 当前主界面，没有时为应用上下文
     */
    public Context getContext() {
        // Falls back to the Application when no main activity is set, and gives null before
        // setApplication.
        return baseActivity != null ? baseActivity : application;
    }

    public Context getBaseContext() {
        return getContext();
    }

    public void setBaseActivity(FragmentActivity activity) {
        this.baseActivity = activity;
    }

    public FragmentActivity getBaseActivity() {
        return baseActivity;
    }

    public void cleanBaseActivity() {
        this.baseActivity = null;
    }

    public void registerActivity(Activity activity) {
        activities.add(activity);
    }

    public void unRegisterActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity getTopRecordActivity() {
        int size = activities.size();
        // The most recently registered activity, or null when none is recorded.
        return size == 0 ? null : activities.get(size - 1);
    }

    /**
     * 退出应用：结束所有已记录的界面
     */
    public void exitApp() {
        // Goes newest first; finish only asks each activity to close, so the list is not emptied
        // here.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }

    public void initUIEventExecutor() {
        uiEventExecutor = new UIEventExecutor();
    }

    public UIEventExecutor getUIEventExecutor() {
        return uiEventExecutor;
    }

    public void runOnUiThread(Runnable runnable) {
        if (uiEventExecutor == null) {
            initUIEventExecutor();
        }
        // On the UI thread the runnable finishes before this method returns; from other threads it
        // is handed to the executor.
        if (uiEventExecutor.isUIThread()) {
            runnable.run();
        } else {
            uiEventExecutor.run(runnable);
        }
    }

    /**
     * The single default bridge, separate from the id-keyed map; cleanExtensionRegistry clears
     * both.
     */
    public void setWebViewBridge(IWebViewBridge bridge) {
        this.webViewBridge = bridge;
    }

    public IWebViewBridge getWebViewBridge() {
        return webViewBridge;
    }

    public void addWebViewBridge(String bridgeId, IWebViewBridge bridge) {
        webViewBridges.put(bridgeId, bridge);
    }

    public IWebViewBridge getWebViewBridge(String bridgeId) {
        return webViewBridges.get(bridgeId);
    }

    public void setWebViewManager(IWebViewManager manager) {
        this.webViewManager = manager;
    }

    public IWebViewManager getWebViewManager() {
        return webViewManager;
    }

    public void setWebViewOpenCallback(ICallback callback) {
        this.webViewOpenCallback = callback;
    }

    public ICallback getWebViewOpenCallback() {
        return webViewOpenCallback;
    }

    /**
     * 主界面销毁时清除网页扩展（桥接、窗口管理、回调、网页登记的事件监听）
     */
    public void cleanExtensionRegistry() {
        // Also runs from setApplication whenever a different Application is set.
        webViewBridges.clear();
        YUEventBus.getInstance().removeAllEventListeners();
        webViewBridge = null;
        webViewManager = null;
        webViewOpenCallback = null;
    }

    /**
     * 请求失败时累计错误次数，供请求拦截统计
     */
    public void setInterceptInfo() {
        PreferencesUtil preferencesUtil = PreferencesUtil.getInstance().init(application);
        // errCount reads as 0 when it was never stored; for example, three calls leave it at 3.
        int errCount = (int) preferencesUtil.getParam("errCount", 0);
        preferencesUtil.saveParam("errCount", errCount + 1);
    }

    public static String getErrorMsg() {
        return errorMsg;
    }

    public static void setErrorMsg(String msg) {
        errorMsg = msg;
    }

    public static int getDefaultCount() {
        return defaultCount;
    }

    /**
     * Values replace the defaults for the whole process and are stored without range checks, so 0
     * or negative counts stay as given.
     */
    public static void setDefaultCount(int count) {
        defaultCount = count;
    }

    public static int getRequestTimes() {
        return requestTimes;
    }

    public static void setRequestTimes(int times) {
        requestTimes = times;
    }
}

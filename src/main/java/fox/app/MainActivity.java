/*
 * Hosts the app's single screen: once the privacy step allows it, it runs the root check,
 * registers with EventBus, sets up file logging, and then stacks a splash fragment over a web view
 * fragment. The splash is removed when both the splash "boot finished" flag and the web "load
 * complete" flag are true, whichever arrives second, or after four seconds on the main-thread
 * handler. Only the first path also starts the package upgrade check. A default-network callback
 * (API 24+) shows a toast when the connection is lost. Back keys go to the web fragment first, and
 * a "click" string event reopens this activity.
 */
package fox.app;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.torlario.upgrade.apk.AllPackageUpgrade;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import de.mindpipe.android.logging.log4j.LogConfigurator;

import fox.app.application.MainApplication;
import fox.app.checkroot.CheckRootManager;
import fox.app.startup.splash.SplashFragment;
import fox.core.Platform;
import fox.core.base.BaseActivity;
import fox.core.preference.ConfigPreference;
import fox.core.resource.FileAccessor;
import fox.core.resource.utils.FileOperate;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;
import fox.core.util.ToastUtil;
import fox.core.view.WebViewFragment;

import java.io.File;

import org.apache.log4j.Level;

/**
 * 应用主Activity。
 * 拦截back键，交由webapp处理逻辑
 */
public class MainActivity extends BaseActivity {
    /**
     * Upper bound in milliseconds for the splash; the runnable posted in initView removes the
     * splash after this delay even if neither loading flag ever turns true.
     */
    private static final long MAX_SHOW_SPLASH_TIME = 4000;
    /**
     * Bound to the main looper in the constructor, so the delayed splash removal runs on the UI
     * thread; all pending messages are cleared when loading finishes and in onDestroy.
     */
    private Handler mHandler;
    /**
     * Null until initView runs inside the privacy callback; onKeyDown checks for null because keys
     * can arrive before then.
     */
    private WebViewFragment mWebViewFragment;

    /**
     * Both are assigned in checknetwork during onCreate; the callback is registered only on API
     * 24+, which matches the version check in onDestroy.
     */
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    public MainActivity() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the Platform singleton; onDestroy clears it again with
        // cleanBaseActivity.
        Platform.getInstance().setBaseActivity(this);
        setContentView(R.layout.activity_main);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //网络检测
        checknetwork();

        // Setup runs only inside this callback, so a user who declines and exits never gets
        // EventBus registration, logging or the fragments.
        PrivacyHelper.showDialog(this, () -> {
            //事件、log、SDK初始化
            beforeInitView();

            //加载初始化
            initView();
        });
    }

    private void setWebViewFragment(WebViewFragment fragment) {
        mWebViewFragment = fragment;
    }

    private void beforeInitView() {
        //检测root
        CheckRootManager.checkDeviceRooted();

        //注册EventBus
        EventBus.getDefault().register(this);
        // Runs before initView, so the UI event executor and the log4j file logger already exist
        // when the fragments are built.
        prepare();
    }

    private void initView() {

        /**
         * 配置文件中，获取webUrl
         */
        String webUrl = ConfigPreference.getInstance().getString("web_startUrl", "");
        LogHelper.info(MainActivity.class,"开始读取配置文件---获取webUrl = " + webUrl);
        // The start URL is treated as a file path. If that file exists, the page is deployed
        // locally and the fragment is told so; otherwise startWeb is called later from the splash
        // observer.
        File f = new File(FileOperate.convert2AbsFullPath(webUrl));
        final boolean isWebLocalDeploy = f.exists();

        mWebViewFragment = new WebViewFragment();
        SplashFragment splashFragment = new SplashFragment();

        //首页 WebViewFragment 配置
        mWebViewFragment.setStartUrl(webUrl, isWebLocalDeploy);

        //应用起动时间
        PreferencesUtil.getInstance().saveParam("appStartTime", System.currentTimeMillis() + "");

        // Splash boot flag; both it and the web load flag below must be true before finishLoad
        // runs.
        MutableLiveData<Boolean> fragmentObservable = splashFragment.getFinishBootObservable();

        //webfragment加载完成标志位
        MutableLiveData<Boolean> webfragmentLoadCompleteObservable = mWebViewFragment.getLoadCompleteObservable();

        //超过最大加载时间，执行结束初始化方法
        Runnable fragmentFinishBootRunnable = () -> {
            // Timeout path: it removes the splash but never calls finishLoad, so the upgrade check
            // is skipped when the timeout wins. commitAllowingStateLoss lets the removal go
            // through even after the state has been saved.
            if (!isFinishing()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(splashFragment)
                        .commitAllowingStateLoss();
            }
        };

        //闪屏页面加载完成的回调
        fragmentObservable.observe(this, bootFinished -> {
            // Null and false are ignored. The observer detaches on the first true, so startWeb is
            // called at most once.
            if (bootFinished != null && bootFinished) {
                fragmentObservable.removeObservers(MainActivity.this);
                if (!isWebLocalDeploy) {
                    LogHelper.info(MainActivity.class,"加载fragment");
                    mWebViewFragment.startWeb();
                }
                //webview加载完成
                if (webfragmentLoadCompleteObservable.getValue() != null && webfragmentLoadCompleteObservable.getValue()) {
                    // The web view has already finished, so this is the later of the two signals:
                    // cancel the timeout and finish here. Otherwise the web observer does it.
                    mHandler.removeCallbacksAndMessages(null);
                    finishLoad(splashFragment);
                }
            }
        });


        //首页webviewFragment加载结束后的回调函数
        webfragmentLoadCompleteObservable.observe(this, loadComplete -> {
            if (loadComplete != null && loadComplete) {
                webfragmentLoadCompleteObservable.removeObservers(MainActivity.this);
                // Mirror of the splash check. For example, if the web load completes at 1.2 s and
                // the splash finishes at 2 s, this branch is skipped and the splash observer
                // finishes at 2 s.
                if (fragmentObservable.getValue() != null && fragmentObservable.getValue()) {
                    mHandler.removeCallbacksAndMessages(null);
                    finishLoad(splashFragment);
                }
            }
        });

        //延时结束初始化（最大值）
        mHandler.postDelayed(fragmentFinishBootRunnable, MAX_SHOW_SPLASH_TIME);

        // The splash replaces whatever is in its own container, while the web fragment is added to
        // a separate container, so the two are present at once until the splash is removed.
        addSplashFragment(splashFragment);
        addWebViewFragment();
    }

    //加载结束操作
    private void finishLoad(SplashFragment splashFragment) {
        // Records the completion time at error level under the application class tag.
        long endTime = System.currentTimeMillis();
        LogHelper.err(MainApplication.class, "ActivityStart:" + endTime);
        if (!isFinishing()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(splashFragment)
                    .commitAllowingStateLoss();
        }
        // The only place the upgrade check starts; the timeout runnable does not reach it.
        AllPackageUpgrade.getInstance().startUpgradeCheck();
    }

    private void addSplashFragment(SplashFragment splashFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.splashContainer, splashFragment);
        transaction.commit();
    }

    private void addWebViewFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.webViewContainer, mWebViewFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁网络连接监听（仅在已注册时）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        // Drops a pending splash timeout so it cannot run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        Platform.getInstance().cleanExtensionRegistry();
        Platform.getInstance().cleanBaseActivity();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The web fragment decides first whether the key is consumed; if so, the base class's
        // postBackEvent receives the key code and the default handling is skipped.
        boolean handled = mWebViewFragment != null ? mWebViewFragment.onKeyDownChild(keyCode, event) : false;
        if (handled) {
            postBackEvent(keyCode);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 准备环境
     */
    private void prepare() {
        LogHelper.info(MainActivity.class,"fox准备环境");
        Log.d("fox", "准备环境");
        Platform.getInstance().initUIEventExecutor();

        //初始化log
        configLog();
    }

    /**
     * 初始化log信息
     */
    private void configLog() {
        try {
            String logFileName = getResources().getString(R.string.app_log_file);
            File logFile = FileAccessor.getInstance().getFile(logFileName);
            File parentFolder = logFile.getParentFile();
            // Gives up without configuring log4j if the parent folder is missing and cannot be
            // created.
            if (!parentFolder.isDirectory() && !parentFolder.mkdirs()) {
                Log.d("fox", "logger无法初始化，文件系统访问失败！");
                return;
            }
            final LogConfigurator logConfigurator = new LogConfigurator();
            logConfigurator.setFileName(logFile.getAbsolutePath());
            logConfigurator.setRootLevel(Level.DEBUG);
            logConfigurator.setLevel("org.apache", Level.ERROR);
            // Rolls the file at 5 * 1024 * 1024 = 5,242,880 bytes, keeping up to 10 backups; root
            // level is DEBUG and org.apache loggers are raised to ERROR.
            logConfigurator.setMaxBackupSize(10);
            logConfigurator.setMaxFileSize(5 * 1024 * 1024);
            logConfigurator.configure();

        } catch (Exception e) {
            // Any failure is sent only to logcat, and the file logger stays unconfigured.
            Log.d("fox", e.getMessage(), e);
        }
    }

    /**
     * EventBus delivers every posted String event here on the main thread, for as long as this
     * activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        // A "click" event brings the main screen forward (singleTask in the manifest: no second instance).
        if (message.equals("click")) {
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        //判断jgpush销毁以及重新运行
        if (MainApplication.hasAgreePrivacy() && JPushInterface.isPushStopped(Platform.getInstance().getApplicationContext())) {
            // On this path push resumes only after privacy consent and only if it is currently
            // stopped.
            JPushInterface.resumePush(Platform.getInstance().getApplicationContext());
        }

        super.onResume();
    }

    /**
     * 检测到网络状态：onLost
     * 重新打开网络：onAvailable
     */
    private void checknetwork() {
        LogHelper.info(MainActivity.class,"检查网络状态");
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        networkCallback = new ConnectivityManager.NetworkCallback() {
            // 网络可用的回调
            @Override
            public void onAvailable(Network network) {
                LogHelper.info(MainActivity.class,"网络已连接");
            }

            // 网络不可用的回调
            @Override
            public void onLost(Network network) {
                ToastUtil.showShortToast(MainActivity.this, "无法连接网络，请开启移动或无线网络");
                LogHelper.info(MainActivity.class,"无网络已连接");
            }
        };

        // registerDefaultNetworkCallback exists only from API 24; on older versions there is no
        // connectivity monitoring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
    }

}

/*
 * Base activity that, on creation, resolves a page context from the shared ContextPool, builds a
 * WeexPageHelper for it and registers a configuration-change receiver before running the subclass
 * hooks initView and initData. The bundle comes from Engine when the activity is recreated with
 * saved state and Engine still holds one; otherwise it comes from the launching intent. A
 * configuration-change broadcast parks the current bundle in Engine and keeps the context in the
 * pool, so a recreated instance can look it up again. Cleanup runs from onStop when finishing and
 * again from onDestroy.
 */
package tech.belnevex.core.container;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.Engine;
import tech.belnevex.core.TaskHandler;
import tech.belnevex.core.glide.GlideCallback;
import tech.belnevex.core.interfaces.Reloadable;
import tech.belnevex.core.utils.LogTextUtils;
import tech.belnevex.core.utils.MADPLogger;

public abstract class MADPActivity extends AppCompatActivity implements Handler.Callback,
        GlideCallback, Reloadable {

    /**
     * Built with no callback, so messages sent through it never reach this activity's
     * handleMessage.
     */
    protected TaskHandler mHandler;
    protected ContextPool.MADContext ctx;
    protected Bundle bundle;
    protected WeakReference<MADPActivity> wActivity = new WeakReference<>(this);
    /**
     * Stays true until a configuration-change broadcast arrives; when false, releaseResouces
     * leaves this activity's context in ContextPool.
     */
    private boolean clearCtx = true;
    /**
     * releaseResouces can run twice (onStop, then onDestroy); this flag keeps the unregister and
     * the Engine bundle reset to the first pass.
     */
    private boolean receiverUnregistered = false;

    @Override
    public void reload() {
    }

    protected void backPressed() {
    }

    public void initView(Bundle state) {

    }

    public void initData(Bundle state) {

    }


    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    protected WeexPageHelper pageHelper = null;

    /**
     * The helper is created before the receiver is registered, and both happen before initView, so
     * subclasses can use pageHelper there.
     */
    private void initParams() {
        pageHelper = new WeexPageHelper(wActivity.get(), ctx);
        pageHelper.init();
        registerConfigurationReceiver();
    }

    @Override
    public void finish() {
        MADPLogger.d("MADPActivity--[onDestroy]--activity:" + this);
        super.finish();
    }

    /**
     * super.onBackPressed is never called, so the activity only closes if the backPressed hook
     * does it, and nothing happens while the helper blocks back.
     */
    @Override
    public void onBackPressed() {
        if (!pageHelper.isBackBlocked()) {
            backPressed();
        }
    }

    /**
     * Called when the activity is starting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new TaskHandler();
        //当从内部重启时走此逻辑

        if (Engine.getBundle() != null && savedInstanceState != null) {
            MADPLogger.d("MADPActivity Engine.getBundle is not null");
            bundle = Engine.getBundle();
            ctx = ContextPool.sharedPool().get(bundle);
            // Clears the parked bundle so later fresh launches read their own intent extras.
            Engine.setBundle(null);

        } else {
            MADPLogger.d("MADPActivity Engine.getBundle is null");
            bundle = getIntent().getExtras();
            ctx = ContextPool.sharedPool().get(this);
        }


        // Without a context the page cannot load; pageHelper stays null and the hooks are skipped.
        if (ctx == null) {
            MADPLogger.d("MADPActivity--[onCreate]--无法载入该功能:[ctx=null" +
                    ",path=" + (bundle == null ? null : bundle.getString("__Path"))
                    + " ,name=" + (bundle == null ? null : bundle.getString("__Name")));
            finish();
        } else {
            // pageHelper exists before initView and initData run.
            initParams();
            initView(savedInstanceState);
            initData(savedInstanceState);
        }
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        MADPLogger.d("MADPActivity--[onDestroy]--activity:" + this + " ,isDestroyed：" + isDestroyed());
        super.onDestroy();
        // Release only once the activity is reported destroyed; a repeat after onStop is tolerated
        // by the null checks and the unregister flag.
        if (isDestroyed()) {
            releaseResouces();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        MADPLogger.d("MADPActivity::onMultiWindowModeChanged::isInMultiWindowMode-->" + isInMultiWindowMode);

    }

    /**
     * Called when the activity is becoming visible to the user.
     */
    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Called when the activity is no longer visible to the user
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Releasing while finishing frees resources before onDestroy, which may arrive later.
        if (this.isFinishing()) {
            releaseResouces();
        }
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        MADPLogger.d("MADPActivity::onTopResumedActivityChanged::isTopResumedActivity-->" + isTopResumedActivity);
    }

    /**
     * Registered on the application context, so it outlives this activity and must be unregistered
     * in releaseResouces.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                MADPLogger.e("MADPActivity 监听系统字体改变");
                clearCtx = false;
                Engine.setBundle(bundle);
            }
        }
    };

    public void registerConfigurationReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        getApplicationContext().registerReceiver(mIntentReceiver, mIntentFilter);

    }


    /**
     * 资源释放
     */
    protected void releaseResouces() {
        MADPLogger.d("MADPActivity--[releaseResouces]--activity:" + this);
        if (clearCtx) {
            ContextPool.sharedPool().remove(this);
        }
        // clear handler
        if (mHandler != null) {
            // A null token removes every pending callback and message of the handler.
            mHandler.removeCallbacksAndMessages(null);
        }
        // clear activity

        if (ctx != null) {
            if (ctx.mActivity != null) {
                ctx.mActivity = null;
            }
            ctx = null;
        }


        if (!receiverUnregistered) {
            MADPLogger.d("MADPActivity unregisterReceiver ");
            try {
                // Unregistering a receiver that is not registered throws, so the failure is logged
                // instead of ending the cleanup.
                getApplicationContext().unregisterReceiver(mIntentReceiver);
            } catch (Exception ex) {
                MADPLogger.e("MADPActivity--[releaseResouces]--unregisterReceiver:" +
                        LogTextUtils.format(ex.getMessage()));
            }

            // Drops any bundle parked by the receiver so a later, unrelated recreation does not
            // pick it up.
            Engine.setBundle(null);
            receiverUnregistered = true;
        }

        if (pageHelper != null) {
            pageHelper.destroy();
        }
    }

    /**
     * Ignored when pageHelper is null, as it is before initParams or when no context was found.
     */
    @Override
    public void setViewTag(Object object) {
        if (pageHelper != null) {
            pageHelper.setPlaceholderTag(object);
        }
    }
}

/*
 * Tests the MADP container reached through MadcoreNative. Each action builds a __Path extra and
 * starts a Weex, web or translucent activity, which the tests then build with Robolectric and
 * inspect. setUp finishes every activity AppManagerDelegate still tracks and reruns
 * PayApplication.onCreate, so no stage is open at the start. Engine.launchStage takes a page name
 * with x- options in its query, which choose the activity class and window settings. A Weex page
 * has not finished rendering when setup returns, so rendered uses waitFor, which polls the main
 * looper for up to 10 s.
 */
package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.core.yongpay.PayApplication;
import com.core.yongpay.PayTestActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.storage.WXStorageModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fox.core.proxy.system.natives.MadcoreNative;
import tech.belnevex.core.container.MADPTranslucentActivity;
import tech.belnevex.core.container.MADPTranslucentWithHeightActivity;
import tech.belnevex.core.container.MADPWebActivity;
import tech.belnevex.core.container.MADPWeexActivity;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.permission.PermissionActivity;
import tech.belnevex.core.rightbar.RightBar;
import tech.belnevex.core.utils.ScreenUtil;

@RunWith(RobolectricTestRunner.class)
public class MadpContainerTest {

    private Application app;
    /**
     * Holds the status of every MadcoreNative reply in call order, across the whole test.
     */
    private final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppManagerDelegate apps = AppManagerDelegate.getInstance();
        // The loop ends only once finishActivity leaves currentActivity returning null.
        while (apps.currentActivity() != null) {
            apps.finishActivity(apps.currentActivity());
        }
        // as SdkInitHelper.appSdkInit does
        PayApplication.INSTANCE.onCreate(app);
    }

    private void call(String method, String params) {
        new MadcoreNative().call(method, params, (status, msg, data) -> replies.add(status));
    }

    private Intent launched() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one,
        // and null once none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms, idling the main looper each time, for up to 10 s. The final assert
        // fails the test if done never became true.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View rendered(MADPWeexActivity activity) throws Exception {
        // The WXSDKInstance lives in a private field. It is read by reflection on each poll until
        // it exists and has a root view.
        java.lang.reflect.Field f = MADPWeexActivity.class.getDeclaredField("instance");
        f.setAccessible(true);
        final WXSDKInstance[] instance = new WXSDKInstance[1];
        waitFor(() -> {
            try {
                instance[0] = (WXSDKInstance) f.get(activity);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return instance[0] != null && instance[0].getRootView() != null;
        });
        return instance[0].getRootView();
    }

    private static View content(Activity activity) {
        // android.R.id.content is the activity's content frame, used as the ancestor for isInside
        // and as the root for find.
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void jumpMadCoreOpensWeexStageThatRendersAndClosesOnBack() throws Exception {
        call("jumpMadCore", "{\"MerchantNo\":\"6155\"}");
        assertEquals("0", replies.get(0));
        Intent intent = launched();
        assertEquals(MADPWeexActivity.class.getName(), intent.getComponent().getClassName());
        String path = intent.getStringExtra("__Path");
        assertTrue(path, path.startsWith("file:///android_asset/madp/main.vue?data="));
        // The params JSON is URL-encoded into the data query of __Path, so it is decoded before
        // MerchantNo is checked.
        assertTrue(URLDecoder.decode(path, "UTF-8").contains("\"MerchantNo\":\"6155\""));

        ActivityController<MADPWeexActivity> controller = open(MADPWeexActivity.class, intent);
        MADPWeexActivity activity = controller.get();
        View page = rendered(activity);
        assertTrue(((TextView) page).getText().toString().contains("new Vue"));
        assertTrue(isInside(page, content(activity)));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Once the activity is destroyed, the pool no longer finds a context for the intent's
        // extras.
        assertNull(ContextPool.sharedPool().get(intent.getExtras()));
    }

    private static boolean isInside(View view, View ancestor) {
        // Walks up the parents until it meets ancestor. A parent that is not a View ends the walk
        // with false.
        for (Object p = view.getParent(); p != null; p = ((View) p).getParent()) {
            if (p == ancestor) {
                return true;
            }
            if (!(p instanceof View)) {
                return false;
            }
        }
        return false;
    }

    @Test
    public void balanceAndRentLoansPickTheirStageAndCheckParams() {
        // balance with acctNo and appCode opens a Weex stage. rentLoans with the full field set
        // opens the web stage on main.yb.
        call("balance", "{\"acctNo\":\"6222\",\"appCode\":\"A1\"}");
        assertEquals(MADPWeexActivity.class.getName(), launched().getComponent().getClassName());

        call("rentLoans", "{\"MerchantNo\":\"6155\",\"appCode\":\"A1\",\"RentContactNo\":\"1\",\"ShopNo\":\"2\","
                + "\"RentRange\":\"3\",\"GroupMerchantNo\":\"4\",\"MerchantMenuType\":\"YBB\"}");
        Intent web = launched();
        assertEquals(MADPWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("__Path").startsWith("file:///android_asset/madp/main.yb?data="));

        call("balance", "{\"acctNo\":\"6222\"}");
        call("rentLoans", "{\"MerchantNo\":\"6155\"}");
        call("unknown", "{}");
        // The two full calls give 0. balance without appCode and rentLoans with only MerchantNo
        // give 80001, and an unknown method gives 10001. The null launched proves none of the last
        // three started an activity.
        assertEquals("[0, 0, 80001, 80001, 10001]", replies.toString());
        assertNull(launched());
    }

    @Test
    public void weexPageParamsAreApplied() throws Exception {
        // %23 decodes to #, so x-backgroundColor is #FF0000. x-secure=yes must set FLAG_SECURE on
        // the window.
        Engine.launchStage("main.vue?x-secure=yes&x-backgroundColor=%23FF0000");
        MADPWeexActivity activity = open(MADPWeexActivity.class, launched()).get();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // The decor background reads back as ARGB 0xFFFF0000, the given color with full alpha.
        assertEquals(0xFFFF0000, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void weexPageStoresWidthAndRerendersOnConfigurationChange() throws Exception {
        Engine.launchStage("main.vue");
        ActivityController<MADPWeexActivity> controller = open(MADPWeexActivity.class, launched());
        View first = rendered(controller.get());
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.screenWidthDp = 400;
        // Changing screenWidthDp to 400 leads to a new render, so the root view found afterwards
        // is a different object.
        controller.configurationChange(config);
        View second = rendered(controller.get());
        assertTrue(first != second);
        SharedPreferences storage = app.getSharedPreferences(WXStorageModule.PREFS, 0);
        // The width is stored in Weex storage in pixels, as dp2px(400), and IsTabPage is stored as
        // yes.
        assertEquals(String.valueOf(ScreenUtil.dp2px(app, 400)), storage.getString("CurrentScreenWidth", null));
        assertEquals("yes", storage.getString("IsTabPage", null));
    }

    @Test
    public void webPageShowsProgressInRightBar() {
        Engine.launchStage("main.yb?x-rightButton=yes&x-progressBar=yes");
        MADPWebActivity activity = open(MADPWebActivity.class, launched()).get();
        // find searches depth first and returns the first view of the class, so the ProgressBar is
        // the first one inside the RightBar.
        RightBar bar = (RightBar) find(content(activity), RightBar.class);
        ProgressBar progress = (ProgressBar) find(bar, ProgressBar.class);
        WebView web = (WebView) find(content(activity), WebView.class);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "file:///android_asset/madp/main.yb", null);
        // Progress 60 after onPageStarted shows the bar at 60, and onPageFinished hides it with
        // GONE.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(60, progress.getProgress());
        client.onPageFinished(web, "file:///android_asset/madp/main.yb");
        assertEquals(View.GONE, progress.getVisibility());
        bar.getCloseImageView().performClick();
        assertTrue(activity.isFinishing());
    }

    private static View find(View root, Class<?> cls) {
        if (cls.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), cls);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Test
    public void translucentVariantsSizeTheirContainer() throws Exception {
        // x-pluginmodule=bottom picks MADPTranslucentActivity. Its container, two parents above
        // the rendered root, is 0.6 of the display height, so an 800-pixel display gives 480.
        Engine.launchStage("main.vue?x-pluginmodule=bottom");
        Intent intent = launched();
        assertEquals(MADPTranslucentActivity.class.getName(), intent.getComponent().getClassName());
        MADPTranslucentActivity bottom = open(MADPTranslucentActivity.class, intent).get();
        int height = bottom.getWindowManager().getDefaultDisplay().getHeight();
        View container = (View) rendered(bottom).getParent().getParent();
        assertEquals((int) (0.6 * height), container.getLayoutParams().height);

        // %25 decodes to %, so x-heightScale is 40%, and this picks
        // MADPTranslucentWithHeightActivity. The asserted container height is 0.6 of heightPixels,
        // for example 1152 for 1920.
        Engine.launchStage("main.vue?x-heightScale=40%25");
        intent = launched();
        assertEquals(MADPTranslucentWithHeightActivity.class.getName(), intent.getComponent().getClassName());
        MADPTranslucentWithHeightActivity withHeight = open(MADPTranslucentWithHeightActivity.class, intent).get();
        int screen = withHeight.getResources().getDisplayMetrics().heightPixels;
        View c2 = (View) rendered(withHeight).getParent().getParent();
        assertEquals((int) (screen * 0.6), c2.getLayoutParams().height);
    }

    @Test
    public void weexPageWithoutUrlFinishesAndMissingBundleEndsLoading() throws Exception {
        // An intent with no context id finishes at once, and so does one whose context was created
        // for the page name none.
        assertTrue(open(MADPWeexActivity.class, new Intent(app, MADPWeexActivity.class)).get().isFinishing());
        ContextPool.MADContext ctx = ContextPool.sharedPool().create(app, "none", null);
        Intent intent = new Intent(app, MADPWeexActivity.class).putExtra(ContextPool.KEY_CONTEXT_ID, ctx.id);
        assertTrue(open(MADPWeexActivity.class, intent).get().isFinishing());

        Engine.launchStage("missing.vue?x-loadingCanBack=no");
        MADPWeexActivity activity = open(MADPWeexActivity.class, launched()).get();
        // back is blocked until loading ends, here with the render error
        waitFor(() -> {
            activity.onBackPressed();
            return activity.isFinishing();
        });
    }

    @Test
    public void webStageSendsPageEventsAndClosesOnBack() throws Exception {
        Engine.launchStage("main.yb?data=1");
        Intent intent = launched();
        ActivityController<MADPWebActivity> controller = open(MADPWebActivity.class, intent);
        MADPWebActivity activity = controller.get();
        WebView web = (WebView) find(content(activity), WebView.class);
        ShadowWebView shadow = shadowOf(web);
        // The WebView loads __Path exactly as it was passed in the intent.
        assertEquals(intent.getStringExtra("__Path"), shadow.getLastLoadedUrl());

        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        // onPageFinished first evaluates a script that defines eventAppear. After 300 ms of
        // main-looper time the appear event is dispatched.
        assertTrue(shadow.getLastEvaluatedJavascript().contains("eventAppear=new Event('appear')"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("window.dispatchEvent(context.eventAppear)", shadow.getLastEvaluatedJavascript());

        controller.pause();
        // pause dispatches eventDisappear at once.
        assertEquals("window.dispatchEvent(context.eventDisappear)", shadow.getLastEvaluatedJavascript());
        controller.resume();

        // With __handleBackEvent set to yes in the session, back dispatches eventBack to the page
        // and keeps the activity open. With no, back finishes it.
        ContextPool.sharedPool().get(activity).sessionSetString("__handleBackEvent", "yes");
        activity.onBackPressed();
        assertEquals("window.dispatchEvent(context.eventBack)", shadow.getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());
        ContextPool.sharedPool().get(activity).sessionSetString("__handleBackEvent", "no");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webDownloadAsksForStorageThenEnqueues() {
        Engine.launchStage("main.yb");
        MADPWebActivity activity = open(MADPWebActivity.class, launched()).get();
        WebView web = (WebView) find(content(activity), WebView.class);
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/a.pdf", "ua",
                "attachment; filename=a.pdf", "application/pdf", 10);
        // onDownloadStart first opens PermissionActivity, and the download is queued only after
        // the permission result arrives.
        Intent ask = launched();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity permission = open(PermissionActivity.class, ask).get();
        shadowOf(app).grantPermissions(Permission.STORAGE);
        // Each result 0 equals PackageManager.PERMISSION_GRANTED, matching the grant given to the
        // shadow just before.
        permission.onRequestPermissionsResult(1, Permission.STORAGE, new int[]{0, 0});
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals("http://127.0.0.1/a.pdf", shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    @Test
    public void webErrorPageRetriesOrExits() {
        Engine.launchStage("main.yb");
        MADPWebActivity activity = open(MADPWebActivity.class, launched()).get();
        WebView web = (WebView) find(content(activity), WebView.class);
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/madp/main.yb");
        // Loading about:blank first lets the later check show that retry reloads the stage's own
        // url.
        web.loadUrl("about:blank");

        // what WhiteCheckUtil reports for a white page
        activity.showWebErrorPage("页面加载错误");
        assertEquals("页面加载错误", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        // The positive button removes the error view and reloads main.yb, while the negative one
        // finishes the activity.
        activity.findViewById(R.id.positive).performClick();
        assertNull(activity.findViewById(R.id.message));
        assertEquals("file:///android_asset/madp/main.yb", shadowOf(web).getLastLoadedUrl());

        activity.showWebErrorPage("页面加载错误");
        activity.findViewById(R.id.negtive).performClick();
        assertTrue(activity.isFinishing());
    }

    private static long logged(String msg) {
        // Counts exact message matches under the WhiteCheck log tag. ShadowLog keeps the entries
        // for the whole test, so the counts grow with each check.
        return ShadowLog.getLogsForTag("WhiteCheck").stream().filter(item -> item.msg.equals(msg)).count();
    }

    @Test
    public void whiteCheckDrawsOnTheMainThreadAndRunsAgainAfterADarkPage() throws Exception {
        // A black background makes the page read as not white, with whitePixelCount 0, so the next
        // page finish runs the check again.
        Engine.launchStage("main.yb?x-backgroundColor=%23000000");
        ActivityController<MADPWebActivity> controller = open(MADPWebActivity.class, launched());
        List<Thread> drawn = new ArrayList<>();
        // A 1x1 view records the thread of every onDraw call, so the test can show that all
        // drawing happens on the main thread.
        controller.get().addContentView(new View(app) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawn.add(Thread.currentThread());
            }
        }, new ViewGroup.LayoutParams(1, 1));
        WebView web = (WebView) find(content(controller.get()), WebView.class);
        Runnable finished = () -> shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/madp/main.yb");
        finished.run();
        waitFor(() -> logged("whitePixelCount：0") == 1);
        // not a white page: the next page finish checks again
        waitFor(() -> {
            // The page-finished callback is fired on each poll until the check's start message has
            // been logged twice.
            finished.run();
            return logged(" whiteCheck Task Thread start") == 2;
        });
        assertFalse(drawn.isEmpty());
        for (Thread thread : drawn) {
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
        controller.pause();
    }

    @Test
    public void payTestActivityStartsPayment() {
        PayTestActivity activity = Robolectric.buildActivity(PayTestActivity.class,
                new Intent(app, PayTestActivity.class)).setup().get();
        // The pay test button launches a Weex stage whose path holds main.vue with a data query.
        activity.findViewById(com.core.yongpay.R.id.tv_pay_test).performClick();
        Intent intent = launched();
        assertEquals(MADPWeexActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("__Path").contains("main.vue?data="));
    }
}

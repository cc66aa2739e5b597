/*
 * Starts MainActivity the way the launcher does, against a TestBackend seeded from
 * BackendServer.DEFAULT_DATA, with app.json offering 9.0.0 so the upgrade dialog opens. The tests
 * follow the start sequence: privacy dialogs while "isfirst" is unset, then SDK start-up,
 * SplashFragment and WebViewFragment, the page loading from the deployed _www bundle, and the
 * upgrade check after both the splash and the page finish. Further tests cover back-key handling,
 * relaunching in the same process, lifecycle and push events reaching YUEventBus listeners, and
 * the events the backend records. stop() destroys the activity and removes the listeners, so
 * singleton state doesn't carry into the next test.
 */
package fox.app;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;

import backend.BackendServer;
import backend.TestBackend;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import com.obnozo.jpush.receiver.PushMessageReceiver;
import fox.app.application.MainApplication;
import fox.app.startup.splash.SplashFragment;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.event.EventObject;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.resource.FileAccessor;
import fox.core.resource.utils.FileOperate;
import fox.core.util.PreferencesUtil;
import fox.core.view.PageHarness;
import fox.core.view.WebViewFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** J1, J2, J22: the app as the launcher starts it (MainApplication from the manifest, then MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void backend() throws Exception {
        // the backend holds a newer app version, so the upgrade check after the start opens its dialog
        File data = tmp.newFolder();
        // Only plain files are copied, then app.json is overwritten with the newer version.
        for (File f : new File(BackendServer.DEFAULT_DATA).listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath());
            }
        }
        Files.write(new File(data, "app.json").toPath(), ("{\"version\":\"9.0.0\",\"forcedupdates\":0,\"updatecontent\":\"新版本\","
                + "\"file\":\"obnozo.apk\",\"names\":[],\"updateType\":1}").getBytes(StandardCharsets.UTF_8));
        TestBackend.start(data);
    }

    @After
    public void stop() {
        // no screen of this test stays registered (EventBus, YUEventBus) for the next one
        if (controller != null && !controller.get().isDestroyed()) {
            // Some tests destroy the activity themselves, so this avoids driving an already
            // destroyed controller through its lifecycle again.
            controller.pause().stop().destroy();
        }
        // These ids are the cb_ callback ids registered by
        // lifecycleEventsRegistryTraceAndRootCheck.
        YUEventBus.getInstance().removeEventListener("cb_foreground");
        YUEventBus.getInstance().removeEventListener("cb_background");
        YUEventBus.getInstance().removeEventListener("cb_pushMessage");
        BackendServer.stop();
    }

    private MainActivity launch() {
        // Using the manifest's launch intent runs the real launcher activity and intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so the startup flow begins
        // here.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return controller.get();
    }

    private static void click(FragmentManager fm, String tag, int id) {
        // The first call makes a just-committed dialog fragment findable, and the second applies
        // whatever the click committed before the caller asserts.
        fm.executePendingTransactions();
        fm.findFragmentByTag(tag).getView().findViewById(id).performClick();
        fm.executePendingTransactions();
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the page URL to load, then reports it loaded as the web engine does (Robolectric's renders nothing). */
    private static ShadowWebView pageLoaded(MainActivity a) throws Exception {
        // Polls until a WebView exists in the window and has been given a URL.
        assertTrue(TestBackend.await(() -> webView(a.getWindow().getDecorView()) != null
                && Shadows.shadowOf(webView(a.getWindow().getDecorView())).getLastLoadedUrl() != null));
        WebView web = webView(a.getWindow().getDecorView());
        // The page counts as loaded only once progress 100 is reported, which the splash and the
        // upgrade check wait for.
        Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        return Shadows.shadowOf(web);
    }

    @Test
    public void firstStartAgreeStartsSdksSplashPageThenUpgradeCheck() throws Exception {
        MainActivity a = launch();
        FragmentManager fm = a.getSupportFragmentManager();
        // On first start the privacy dialog is shown and no web fragment exists until consent is
        // given.
        assertNotNull(fm.findFragmentByTag("YuFragmentDialog"));
        assertNull(fm.findFragmentById(R.id.webViewContainer));

        click(fm, "YuFragmentDialog", R.id.privacy_dialog_confirm);
        assertTrue(MainApplication.hasAgreePrivacy());
        assertNull(fm.findFragmentByTag("YuFragmentDialog"));
        // SDKs: JPush registered, the intercept settings fetched from the backend
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        // The intercept settings arrive asynchronously, so this waits for the platform counters to
        // reflect them.
        assertTrue(TestBackend.await(() -> Platform.getDefaultCount() == 8 && Platform.getRequestTimes() == 10));

        assertTrue(fm.findFragmentById(R.id.splashContainer) instanceof SplashFragment);
        assertTrue(fm.findFragmentById(R.id.webViewContainer) instanceof WebViewFragment);
        // the splash's boot deploys the start page bundle, then the page is loaded from it
        ShadowWebView web = pageLoaded(a);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().endsWith("/_www/index.html"));
        assertTrue(new File(FileOperate.convert2AbsFullPath("_www/index.html")).exists());
        // The splash leaves once the page has loaded, and only then does the 9.0.0 upgrade dialog
        // appear.
        assertTrue(TestBackend.await(() -> fm.findFragmentById(R.id.splashContainer) == null));
        assertTrue(TestBackend.await(() -> fm.findFragmentByTag("AllUpgradeDialog") != null));
    }

    @Test
    public void laterStartSkipsTheDialogAndAPageThatNeverLoadsLosesTheSplashAfter4s() throws Exception {
        PreferencesUtil.getInstance().saveParam("isfirst", false);
        MainActivity a = launch();
        FragmentManager fm = a.getSupportFragmentManager();
        assertNull(fm.findFragmentByTag("YuFragmentDialog"));
        assertTrue(fm.findFragmentById(R.id.splashContainer) instanceof SplashFragment);
        assertTrue(fm.findFragmentById(R.id.webViewContainer) instanceof WebViewFragment);

        // Advances the main looper by 4 seconds without any page progress, after which the splash
        // must be gone anyway.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(fm.findFragmentById(R.id.splashContainer));
        // the upgrade check runs only when both the splash and the page are done
        assertFalse(TestBackend.await(() -> fm.findFragmentByTag("AllUpgradeDialog") != null, 1500));
    }

    @Test
    public void aBootEndingAfterTheSplashIsGoneEndsNothing() {
        PreferencesUtil.getInstance().saveParam("isfirst", false);
        MainActivity a = launch();
        SplashFragment splash = (SplashFragment) a.getSupportFragmentManager().findFragmentById(R.id.splashContainer);
        // The activity is destroyed first, so both boot callbacks reach a detached splash.
        controller.pause().stop().destroy();
        // the boot's cancel (1, 4) or relaunch (3) reaches a splash no longer on a screen
        splash.cancelBoot();
        splash.reBoot();
        // reBoot must not launch anything once the splash is off screen.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancelTwiceExitsAndAsksAgainNextStart() {
        MainActivity a = launch();
        FragmentManager fm = a.getSupportFragmentManager();
        // Cancelling the first dialog swaps it for the "again" dialog.
        click(fm, "YuFragmentDialog", R.id.privacy_dialog_cancel);
        assertNull(fm.findFragmentByTag("YuFragmentDialog"));
        // confirming the second dialog closes it and asks again
        click(fm, "YuFragmentAgaingDialog", R.id.privacy_dialog_confirm);
        assertNull(fm.findFragmentByTag("YuFragmentAgaingDialog"));
        assertNotNull(fm.findFragmentByTag("YuFragmentDialog"));

        click(fm, "YuFragmentDialog", R.id.privacy_dialog_cancel);
        click(fm, "YuFragmentAgaingDialog", R.id.privacy_dialog_cancel);
        assertNull(fm.findFragmentByTag("YuFragmentAgaingDialog"));
        // Cancelling both dialogs finishes the activity without recording consent or adding the
        // web fragment.
        assertTrue(a.isFinishing());
        assertFalse(MainApplication.hasAgreePrivacy());
        assertNull(fm.findFragmentById(R.id.webViewContainer));
    }

    @Test
    public void backKeyGoesBackThenAsksAgainThenExits() throws Exception {
        PreferencesUtil.getInstance().saveParam("isfirst", false);
        MainActivity a = launch();
        // Two history entries make the WebView report that it can go back.
        ShadowWebView web = pageLoaded(a);
        web.pushEntryToHistory("file:///page1");
        web.pushEntryToHistory("file:///page2");

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history present, back is consumed by the WebView and the activity stays.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(a.isFinishing());

        // Without history, the first back only shows the exit tip, and the second back finishes
        // the activity.
        web.setCanGoBack(false);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(a.getString(com.torlario.mobile.webview.R.string.web_back_exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(a.isFinishing());
    }

    /**
     * Simulates the page's bridge call that registers a listener for eventName under callbackId.
     */
    private static void pageListens(ShadowWebView web, String eventName, String callbackId) throws Exception {
        PageHarness.post(web, "{\"classname\":\"EventListener\",\"action\":\"addEventListener\","
                + "\"data\":\"{\\\"eventName\\\":\\\"" + eventName + "\\\"}\",\"callbackid\":\"" + callbackId + "\"}");
    }

    @Test
    public void leavingWithBackThenStartingAgainInTheSameProcessWorksLikeAFirstStart() throws Exception {
        PreferencesUtil.getInstance().saveParam("isfirst", false);
        MainActivity a = launch();
        ShadowWebView web = pageLoaded(a);
        // The first page's listener uses a different callback id, so the final check shows that
        // the new page's registration is the one answered.
        pageListens(web, "foreground", "old_foreground");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();

        MainActivity again = launch();
        ShadowWebView newWeb = pageLoaded(again);
        pageListens(newWeb, "background", "new_background");
        // Pausing and stopping the relaunched activity fires the background event, which must
        // reach the new page with status 1.
        controller.pause().stop();
        assertTrue(newWeb.getLastEvaluatedJavascript(),
                newWeb.getLastEvaluatedJavascript().startsWith("window.__FOX_NATIVE_EVAL__('new_background',{\"status\":\"1\""));
    }

    /**
     * Returns the backend events received after index before, as one string for contains checks.
     */
    private static String sent(int before) {
        List<String> all = BackendServer.events();
        return all.subList(before, all.size()).toString();
    }

    @Test
    public void lifecycleEventsRegistryTraceAndRootCheck() throws Exception {
        // A test-keys build tag makes the root check report a rooted device, which produces the
        // toast and isRoot 1 below.
        ShadowBuild.setTags("release-keys,test-keys");
        PreferencesUtil.getInstance().saveParam("isfirst", false);
        List<String> events = new ArrayList<>();
        // Registers one listener per lifecycle event, with the ids stop() removes afterwards,
        // recording each event name and status.
        for (YUEventType type : new YUEventType[]{YUEventType.FOREG_ROUND, YUEventType.BACK_GROUND, YUEventType.PUSH_MESSAGE}) {
            EventObject listener = new EventObject();
            listener.setEventName(type.getEventName());
            listener.setCallbackid("cb_" + type.getEventName());
            listener.setCallback((status, msg, data) -> events.add(type.getEventName() + ":" + status));
            YUEventBus.getInstance().addEventListener(listener);
        }

        // Backend events received before this launch are skipped by sent(before).
        int before = BackendServer.events().size();
        MainActivity a = launch();
        // Launching delivers exactly one foreground event with status 1.
        assertEquals("[foreground:1]", events.toString());
        assertSame(a, Platform.getInstance().getTopRecordActivity());
        assertTrue(FileAccessor.getInstance().getFile(a.getString(R.string.app_log_file)).exists());
        assertEquals("检测到当前设备已root，存在安全风险", ShadowToast.getTextOfLatestToast());

        // an opened notification's "click" on EventBus brings this main screen forward: MainActivity is
        // singleTask, so Android hands the intent to it (Robolectric keeps no tasks: newIntent does that)
        NotificationMessage message = new NotificationMessage();
        message.notificationContent = "到账8元";
        new PushMessageReceiver().onNotifyMessageOpened(app, message);
        ShadowLooper.idleMainLooper();
        Intent click = Shadows.shadowOf(a).getNextStartedActivity();
        // Confirms the manifest declares singleTask, which justifies delivering the intent through
        // newIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(click.getComponent(), 0).launchMode);
        controller.newIntent(click);
        assertEquals("[foreground:1, pushMessage:" + GlobalCode.Push.PUSH_EVENT_CALLBACK + "]", events.toString());
        // the page's next call is answered
        ShadowWebView web = Shadows.shadowOf(webView(a.getWindow().getDecorView()));
        PageHarness.post(web, "{\"classname\":\"InitPermission\",\"action\":\"cachePermission\","
                + "\"data\":\"{}\",\"callbackid\":\"after\"}");
        // The bridge still answers the page after the push path has run.
        assertTrue(web.getLastEvaluatedJavascript().startsWith("window.__FOX_NATIVE_EVAL__('after',{\"status\":\"0\""));

        controller.pause().stop();
        // Stopping appends the background event after the push event.
        assertEquals("[foreground:1, pushMessage:" + GlobalCode.Push.PUSH_EVENT_CALLBACK + ", background:1]", events.toString());
        controller.destroy();
        // Destroying the activity removes it from the registry, leaving no top activity.
        assertNull(Platform.getInstance().getTopRecordActivity());

        // Waits for the after-switch event to reach the backend, then checks the startup event,
        // the root flag and before-switch within the same batch.
        assertTrue(TestBackend.await(() -> sent(before).contains("after-switch")));
        String sent = sent(before);
        assertTrue(sent, sent.contains("app-startup") && sent.contains("\"isRoot\":\"1\"") && sent.contains("before-switch"));
    }
}

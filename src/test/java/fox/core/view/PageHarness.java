/*
 * Base class for bridge tests. Before each test it opens a FragmentActivity holding the app's
 * WebViewFragment and exposes the YuWebView inside it as page. Requests go in through post, which
 * calls the page's __FOX_NATIVE_CALL__ interface on a new thread and then idles the main looper.
 * Replies are read back from the WebView shadow's last evaluated JS and cut down to their JSON
 * object. Callback ids come from a per-instance counter.
 */
package fox.core.view;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.torlario.mobile.webview.R;

import fox.core.Platform;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test helper: the app's WebViewFragment on a screen, and the page's bridge call as the SDK sends it.
 */
public abstract class PageHarness {
    protected FragmentActivity activity;
    protected WebViewFragment fragment;
    protected YuWebView page;
    private int seq;

    @Before
    public void openPage() {
        // Sets up the Platform singleton and clears the dialog pool, so windows opened by an
        // earlier test do not remain.
        Platform.getInstance().initUIEventExecutor();
        WebViewDialogPool.getInstance().clear();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Platform.getInstance().setBaseActivity(activity);
        fragment = new WebViewFragment();
        fragment.setStartUrl("http://127.0.0.1/index.html");
        // commitNow attaches the fragment at once, so its view exists for the lookup on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The YuWebView is the first child of R.id.webViewFl in the fragment's layout.
        page = (YuWebView) ((ViewGroup) fragment.getView().findViewById(R.id.webViewFl)).getChildAt(0);
    }

    protected static ShadowWebView shadow(YuWebView web) {
        return Shadows.shadowOf((android.webkit.WebView) web.getView());
    }

    /** fox.call(classname, action, data) from the page's JS thread; returns its callback id */
    protected String send(YuWebView web, String classname, String action, Object data) throws Exception {
        // seq starts at 0, so the first send in a test gets cb1 and the next cb2.
        String callbackId = "cb" + (++seq);
        JSONObject request = new JSONObject();
        request.put("classname", classname);
        request.put("action", action);
        if (data != null) {
            // data is sent as its string form, so a JSONObject and a raw JSON string both arrive
            // as nested JSON text.
            request.put("data", data.toString());
        }
        request.put("callbackid", callbackId);
        post(shadow(web), request.toString());
        return callbackId;
    }

    /** the page's bridge call as its JS thread makes it, then the main looper's work */
    public static void post(ShadowWebView web, String request) throws InterruptedException {
        XapiCall xapi = (XapiCall) web.getJavascriptInterface("__FOX_NATIVE_CALL__");
        Thread jsThread = new Thread(() -> xapi.call(request));
        jsThread.start();
        // join waits only for the bridge call itself; the reply goes through the main looper,
        // which is idled next.
        jsThread.join();
        ShadowLooper.idleMainLooper();
    }

    /** the JS sent back for the call, waiting up to 5 s */
    protected String callJs(YuWebView web, String classname, String action, Object data) throws Exception {
        return awaitJs(web, send(web, classname, action, data));
    }

    protected String awaitJs(YuWebView web, String callbackId) throws InterruptedException {
        String prefix = "window.__FOX_NATIVE_EVAL__('" + callbackId + "',";
        // 100 tries with 50 ms sleeps bound the wait at about 5 s. Only the latest evaluated
        // script is checked on each try.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            String js = shadow(web).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                return js;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** the {status, message, payload} object the page receives, or null when nothing came */
    protected JSONObject call(YuWebView web, String classname, String action, Object data) throws Exception {
        return reply(callJs(web, classname, action, data));
    }

    protected static JSONObject reply(String js) throws Exception {
        // The reply is the text from the first comma up to the closing parenthesis. For
        // window.__FOX_NATIVE_EVAL__('cb1',{"status":"0"}) that is {"status":"0"}.
        return js == null ? null : new JSONObject(js.substring(js.indexOf(',') + 1, js.length() - 1));
    }

    protected JSONObject await(String callbackId) throws Exception {
        return reply(awaitJs(page, callbackId));
    }

    protected JSONObject call(String classname, String action, Object data) throws Exception {
        return call(page, classname, action, data);
    }
}

package fox.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fox.core.util.PreferencesUtil;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** J3: the page calls a native through __FOX_NATIVE_CALL__ and gets its reply through window.__FOX_NATIVE_EVAL__. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BridgeTest extends PageHarness {

    @Test
    public void pageCallReachesTheNativeAndTheReplyRunsInThatPageOnTheUiThread() throws Exception {
        XapiCall xapi = (XapiCall) shadow(page).getJavascriptInterface("__FOX_NATIVE_CALL__");
        String request = "{\"classname\":\"InitPermission\",\"action\":\"cachePermission\","
                + "\"data\":\"{\\\"camera\\\":\\\"拍照\\\"}\",\"callbackid\":\"cb'1\"}";
        Thread jsThread = new Thread(() -> xapi.call(request));
        jsThread.start();
        jsThread.join();
        // the native ran on the JS thread; the reply waits for the UI thread
        assertEquals("{\"camera\":\"拍照\"}", PreferencesUtil.getInstance().getParam("permissionContent", ""));
        assertNull(shadow(page).getLastEvaluatedJavascript());
        ShadowLooper.idleMainLooper();
        assertEquals("window.__FOX_NATIVE_EVAL__('cb\\'1',{\"status\":\"0\",\"message\":\"OK\",\"payload\":\"\"})",
                shadow(page).getLastEvaluatedJavascript());
    }

    @Test
    public void badCallsGetTheirErrorsInTheCallingPage() throws Exception {
        // a window opened later holds the newest bridge: errors must still reach the caller
        YuWebView other = new YuWebView(activity);
        assertNotEquals(page.getWebViewId(), other.getWebViewId());
        JSONObject reply = call("", "cachePermission", "{}");
        assertEquals("2", reply.getString("status"));
        assertEquals("JS name error!", reply.getString("message"));
        reply = call("InitPermission", "", "{}");
        assertEquals("JS action error!", reply.getString("message"));
        reply = call("NoSuchModule", "run", "{}");
        assertEquals("2", reply.getString("status"));
        assertEquals("not found class name.", reply.getString("message"));
        assertNull(shadow(other).getLastEvaluatedJavascript());
    }

    @Test
    public void foxsdkJsIsServedFromTheAssets() throws Exception {
        android.webkit.WebView inner = (android.webkit.WebView) page.getView();
        android.webkit.WebResourceResponse response = shadow(page).getWebViewClient()
                .shouldInterceptRequest(inner, "http://127.0.0.1/js/foxsdk.js");
        assertEquals("application/javascript", response.getMimeType());
        String sdk;
        try (InputStream in = response.getData()) {
            sdk = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(sdk.contains("window.__FOX_NATIVE_EVAL__ = function"));
        assertTrue(sdk.contains("window.__FOX_NATIVE_CALL__.call(JSON.stringify"));
    }
}

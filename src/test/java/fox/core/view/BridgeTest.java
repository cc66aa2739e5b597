/*
 * Checks the JavaScript bridge both ways. A request passed to the __FOX_NATIVE_CALL__ interface
 * runs the named native, and the reply returns as a window.__FOX_NATIVE_EVAL__ call evaluated in
 * that same page. Requests come from a separate thread, as the WebView's JS thread would make
 * them, so the tests can show that native work runs there while evaluation waits for the main
 * looper. It also covers error replies, foxsdk.js served from the assets, and voice requests
 * within a second collapsing to one utterance.
 */
package fox.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.speech.tts.TextToSpeech;

import com.iflytek.cloud.SpeechSynthesizer;
import com.obnozo.iflytek.SpeechApplication;

import fox.core.util.PreferencesUtil;

import java.io.InputStream;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** J3: the page calls a native through __FOX_NATIVE_CALL__ and gets its reply through window.__FOX_NATIVE_EVAL__. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends PageHarness {

    @Test
    public void pageCallReachesTheNativeAndTheReplyRunsInThatPageOnTheUiThread() throws Exception {
        XapiCall xapi = (XapiCall) shadow(page).getJavascriptInterface("__FOX_NATIVE_CALL__");
        // data is a JSON string nested in the request. The callback id contains a quote, so the
        // reply must escape it as cb\'1 inside the single-quoted JS argument.
        String request = "{\"classname\":\"InitPermission\",\"action\":\"cachePermission\","
                + "\"data\":\"{\\\"camera\\\":\\\"拍照\\\"}\",\"callbackid\":\"cb'1\"}";
        Thread jsThread = new Thread(() -> xapi.call(request));
        jsThread.start();
        jsThread.join();
        // the native ran on the JS thread; the reply waits for the UI thread
        assertEquals("{\"camera\":\"拍照\"}", PreferencesUtil.getInstance().getParam("permissionContent", ""));
        // The stored preference proves the native already ran, and the absence of evaluated JS
        // proves the reply is still queued for the main looper.
        assertNull(shadow(page).getLastEvaluatedJavascript());
        ShadowLooper.idleMainLooper();
        // payload is the empty string for this native, which returns no data.
        assertEquals("window.__FOX_NATIVE_EVAL__('cb\\'1',{\"status\":\"0\",\"message\":\"OK\",\"payload\":\"\"})",
                shadow(page).getLastEvaluatedJavascript());
    }

    @Test
    public void badCallsGetTheirErrorsInTheCallingPage() throws Exception {
        // a window opened later holds the newest bridge: errors must still reach the caller
        YuWebView other = new YuWebView(activity);
        assertNotEquals(page.getWebViewId(), other.getWebViewId());
        // An empty classname, an empty action and an unknown class each give status "2", with the
        // messages asserted here.
        JSONObject reply = call("", "cachePermission", "{}");
        assertEquals("2", reply.getString("status"));
        assertEquals("JS name error!", reply.getString("message"));
        reply = call("InitPermission", "", "{}");
        assertEquals("JS action error!", reply.getString("message"));
        reply = call("NoSuchModule", "run", "{}");
        assertEquals("2", reply.getString("status"));
        assertEquals("not found class name.", reply.getString("message"));
        assertNull(shadow(other).getLastEvaluatedJavascript());
        // a call that names no callback id still gets its error, under no id
        post(shadow(page), "{\"classname\":\"\",\"action\":\"cachePermission\"}");
        // Without a callbackid the id is rendered as the text null inside the quotes.
        assertTrue(shadow(page).getLastEvaluatedJavascript().startsWith("window.__FOX_NATIVE_EVAL__('null',{\"status\":\"2\""));
    }

    @Test
    public void foxsdkJsIsServedFromTheAssets() throws Exception {
        android.webkit.WebView inner = (android.webkit.WebView) page.getView();
        android.webkit.WebResourceResponse response = shadow(page).getWebViewClient()
                .shouldInterceptRequest(inner, "http://127.0.0.1/js/foxsdk.js");
        assertEquals("application/javascript", response.getMimeType());
        String sdk;
        try (InputStream in = response.getData()) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            sdk = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(sdk.contains("window.__FOX_NATIVE_EVAL__ = function"));
        assertTrue(sdk.contains("window.__FOX_NATIVE_CALL__.call(JSON.stringify"));
    }

    @Test
    public void voiceCallsWithinASecondSpeakOnceTheNewest() throws Exception {
        // the iflytek engine started (SdkInitHelper) and ready
        new SpeechApplication().onCreate(activity);
        // Resetting the synthesizer and creating it again makes the last TextToSpeech instance the
        // one to ready here.
        ReflectionHelpers.setStaticField(SpeechSynthesizer.class, "synthesizer", null);
        SpeechSynthesizer.createSynthesizer(activity, null);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // the WebView's JavaBridge thread has a Looper
        HandlerThread jsThread = new HandlerThread("JavaBridge");
        jsThread.start();
        XapiCall xapi = (XapiCall) shadow(page).getJavascriptInterface("__FOX_NATIVE_CALL__");
        for (int i = 1; i <= 3; i++) {
            JSONObject data = new JSONObject().put("content", "收款" + i + "元").put("voiceType", "{\"android\":\"0\"}");
            String request = new JSONObject().put("classname", "Voice").put("action", "speaking")
                    .put("data", data.toString()).put("callbackid", "v" + i).toString();
            // All three requests are queued on the JS thread before any of them runs, so they fall
            // within one second of each other.
            new Handler(jsThread.getLooper()).post(() -> xapi.call(request));
        }
        shadowOf(jsThread.getLooper()).idle();
        // After the JS thread handles them nothing has been spoken yet. Advancing the main looper
        // by one second and idling the JS thread again leaves only the third text spoken.
        assertTrue(engine.getSpokenTextList().isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(jsThread.getLooper()).idle();
        jsThread.quit();
        assertEquals(Collections.singletonList("收款3元"), engine.getSpokenTextList());
    }
}

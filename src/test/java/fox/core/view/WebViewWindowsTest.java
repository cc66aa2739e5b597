/*
 * Drives the Webview native to create, show, hide, close, list, open, reload and push windows.
 * Each window is checked as a DialogFragment in the fragment's child manager, found with the
 * window id as its tag. window idles the main looper first, so fragment transactions from the last
 * call have run. showing counts a window as visible only when its dialog exists and is showing.
 */
package fox.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J4: the Webview module opens and closes real windows over the page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewWindowsTest extends PageHarness {

    private DialogFragment window(String id) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(id);
    }

    private boolean showing(String id) {
        DialogFragment window = window(id);
        return window != null && window.getDialog() != null && window.getDialog().isShowing();
    }

    @Test
    public void createShowHideCloseAndAll() throws Exception {
        JSONObject reply = call("Webview", "create",
                "{\"url\":\"http://127.0.0.1/w1.html\",\"id_wvobj\":\"w1\",\"style\":{\"width\":\"200\",\"height\":\"300\"}}");
        assertEquals("0", reply.getString("status"));
        assertEquals("w1", reply.getJSONObject("payload").getString("id_wvobj"));
        assertFalse(showing("w1"));
        assertEquals("[\"w1\"]", call("Webview", "all", "{}").getJSONObject("payload").getJSONArray("webs").toString());

        // show answers later (when the window is closed by the customer flow): no reply now
        String show = send(page, "Webview", "show", "{\"id_wvobj\":\"w1\"}");
        assertTrue(showing("w1"));
        // The show call's callback id is absent from the last evaluated JS, proving no reply was
        // sent for it.
        assertFalse(shadow(page).getLastEvaluatedJavascript().contains("'" + show + "'"));
        YuWebView w1 = (YuWebView) window("w1").getView();
        // The window's view is a YuWebView that loaded the given url. The equality after hide and
        // show proves the same view is reused.
        assertEquals("http://127.0.0.1/w1.html", shadow(w1).getLastLoadedUrl());

        assertEquals("0", call("Webview", "hide", "{\"id_wvobj\":\"w1\"}").getString("status"));
        assertFalse(showing("w1"));
        send(page, "Webview", "show", "{\"id_wvobj\":\"w1\"}");
        assertTrue(showing("w1"));
        assertEquals(w1, window("w1").getView());
        assertEquals("0", call("Webview", "close", "{\"id_wvobj\":\"w1\"}").getString("status"));
        assertEquals(0, call("Webview", "all", "{}").getJSONObject("payload").getJSONArray("webs").length());
        // After close, hide on the same id gets 70003. create without a url gets 70001, and open
        // with a non-numeric width gets 70002.
        assertEquals("70003", call("Webview", "hide", "{\"id_wvobj\":\"w1\"}").getString("status"));
        assertEquals("70001", call("Webview", "create", "{\"id_wvobj\":\"w2\"}").getString("status"));
        assertEquals("70002", call("Webview", "open",
                "{\"url\":\"a.html\",\"id_wvobj\":\"w2\",\"style\":{\"width\":\"abc\",\"height\":\"1\"}}").getString("status"));
    }

    @Test
    public void openedWindowHasItsOwnBridgeAndReloadsPushesAndLooksUp() throws Exception {
        assertEquals("0", call("Webview", "open", "{\"url\":\"http://127.0.0.1/w2.html\",\"id_wvobj\":\"w2\"}").getString("status"));
        assertTrue(showing("w2"));
        YuWebView w2 = (YuWebView) window("w2").getView();
        // a call from the window's page is answered in that page
        String mainBefore = shadow(page).getLastEvaluatedJavascript();
        // call(w2, …) goes through w2's own bridge. The main page's last JS staying the same
        // proves the reply was evaluated in w2.
        assertEquals("0", call(w2, "Webview", "getWebViewById", "{\"id_wvobj\":\"w2\"}").getString("status"));
        assertEquals(mainBefore, shadow(page).getLastEvaluatedJavascript());

        // The reload runs through the main looper, hence the extra idle before counting reload
        // calls on w2.
        call("Webview", "reload", "{\"id_wvobj\":\"w2\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadow(w2).getReloadInvocations());

        assertEquals("0", call("Webview", "pushNewWeb", "{\"url\":\"http://127.0.0.1/next.html\"}").getString("status"));
        // A pushed window is tagged by its url, since no id_wvobj was given.
        assertTrue(showing("http://127.0.0.1/next.html"));
        // back closes the newest window first
        fragment.onKeyDownChild(android.view.KeyEvent.KEYCODE_BACK, null);
        assertFalse(showing("http://127.0.0.1/next.html"));
        // Back closed only the top window, so w2 is still showing.
        assertTrue(showing("w2"));
    }
}

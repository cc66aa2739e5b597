/*
 * Sends a POST through the page's Request native to a local test server and checks that the
 * server's JSON comes back inside the reply payload. The payload carries the HTTP status code and
 * the body under data. The server is started over BackendServer.DEFAULT_DATA before each test and
 * stopped after it.
 */
package fox.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.TestBackend;

import java.io.File;

/** J5 through the bridge: the page's Request module reaches the backend stand-in and gets its JSON back. */
@RunWith(RobolectricTestRunner.class)
public class HttpBridgeTest extends PageHarness {

    @Before
    public void startBackend() throws Exception {
        TestBackend.start(new File(BackendServer.DEFAULT_DATA));
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void pageRequestGetsTheBackendJson() throws Exception {
        JSONObject params = new JSONObject("{\"url\":\"https://shop.livingpay.example/smpayapp/v3/bcoupon/setIntercept\","
                + "\"method\":\"POST\",\"parameter\":{\"appId\":\"YOUR_APP_ID\"}}");
        // params is a JSONObject, and send stores its toString as the request's data string.
        String callbackId = send(page, "Request", "request", params);
        String prefix = "window.__FOX_NATIVE_EVAL__('" + callbackId + "',{\"status\":\"0\"";
        // The reply follows a network call, so the last evaluated JS is polled through
        // TestBackend.await until it starts with this callback's success prefix.
        assertTrue(TestBackend.await(() -> {
            String js = shadow(page).getLastEvaluatedJavascript();
            return js != null && js.startsWith(prefix);
        }));
        JSONObject reply = reply(shadow(page).getLastEvaluatedJavascript());
        assertEquals("OK", reply.getString("message"));
        JSONObject payload = reply.getJSONObject("payload");
        assertEquals("200", payload.getString("statusCode"));
        // The server's body sits under payload.data, and its own data object holds defaultCount.
        assertEquals("8", payload.getJSONObject("data").getJSONObject("data").getString("defaultCount"));
    }
}

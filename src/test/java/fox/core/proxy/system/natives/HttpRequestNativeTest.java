/*
 * Runs HttpRequestNative and SdkInitHelper against a local BackendServer that each test starts
 * from its default data directory and stops afterwards. Replies are kept in a CopyOnWriteArrayList
 * because they may arrive on other threads. Status "1" replies are intermediate, and awaitFinal
 * polls until the first reply with any other status appears. Tests stop the server part way
 * through to reach the failure paths, and they set Platform's static throttle and intercept
 * values.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.TestBackend;
import fox.app.SdkInitHelper;
import fox.core.Platform;
import fox.core.cons.GlobalCode;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestNativeTest {

    /**
     * INTERCEPT targets a route the backend data answers, with a body containing defaultCount 8.
     * MISSING targets a route that answers 404.
     */
    private static final String INTERCEPT = "{\"url\":\"https://shop.livingpay.example/smpayapp/v3/bcoupon/setIntercept\","
            + "\"method\":\"POST\",\"parameter\":{\"appId\":\"YOUR_APP_ID\"},\"isEncrypt\":\"1\"}";
    private static final String MISSING = "{\"url\":\"https://shop.livingpay.example/smpayapp/v3/bcoupon/none\","
            + "\"method\":\"POST\",\"parameter\":{}}";

    private final List<String[]> replies = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestBackend.start(new File(BackendServer.DEFAULT_DATA));
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private void call(String method, String params) throws Exception {
        // Each reply is stored as status, msg and data, and String.valueOf turns null data into
        // "null", so later contains checks cannot throw.
        new HttpRequestNative().call(method, params, (status, msg, data) -> replies.add(new String[]{status, msg, String.valueOf(data)}));
    }

    private String[] awaitFinal() throws Exception {
        // The poll fails the test with "no reply" if no final reply arrives in TestBackend's
        // default wait.
        assertTrue("no reply", TestBackend.await(() -> replies.stream().anyMatch(r -> !"1".equals(r[0]))));
        return replies.stream().filter(r -> !"1".equals(r[0])).findFirst().get();
    }

    @Test
    public void requestReturnsTheBackendJson() throws Exception {
        call("request", INTERCEPT);
        String[] reply = awaitFinal();
        // The first reply to a request has status "1" and precedes the final one.
        assertEquals("1", replies.get(0)[0]);
        assertEquals("0", reply[0]);
        assertEquals(reply[2], "8", new JSONObject(reply[2]).getJSONObject("data").getJSONObject("data").getString("defaultCount"));
    }

    @Test
    public void failingRequestReturnsTheErrorReply() throws Exception {
        call("request", MISSING);
        String[] reply = awaitFinal();
        assertEquals("404", reply[0]);
        // The error reply carries the backend's 404 body, which contains "False".
        assertTrue(reply[2], reply[2].contains("False"));

        BackendServer.stop();
        replies.clear();
        call("request", INTERCEPT);
        // With the server stopped, the request ends with status "2" instead of an HTTP code.
        assertEquals("2", awaitFinal()[0]);

        replies.clear();
        call("request", "");
        // This is read without waiting, so the parameter error for empty params is replied before
        // call returns.
        assertEquals(GlobalCode.HttpCode.HTTP_PARAM_ERROR, replies.get(0)[0]);
    }

    @Test
    public void doCancelCancelsTheRequest() throws Exception {
        call("request", INTERCEPT);
        call("doCancel", INTERCEPT);
        // The condition is never true, so this just waits 1.5 seconds for any late reply.
        TestBackend.await(() -> false, 1500);
        assertEquals("0", replies.get(0)[0]);
        // No reply carries the backend body, so the cancelled request never delivered its
        // response.
        assertTrue(replies.stream().noneMatch(r -> r[2].contains("defaultCount")));

        replies.clear();
        call("doCancel", "{}");
        assertEquals(GlobalCode.HttpCode.HTTP_PARAM_ERROR, replies.get(0)[0]);
    }

    @Test
    public void throttleStopsRequestsPastTheErrorCount() throws Exception {
        // The throttle values are set before the loop, and the error message set here is the one
        // expected in the toast.
        Platform.setDefaultCount(5);
        Platform.setRequestTimes(10);
        Platform.setErrorMsg("请求过于频繁");
        for (int i = 0; i < 20; i++) {
            replies.clear();
            call("request", MISSING);
            assertEquals("404", awaitFinal()[0]);
        }
        replies.clear();
        call("request", INTERCEPT);
        // After 20 failing requests the valid request gets no reply within 1.5 seconds and only
        // shows the toast.
        assertFalse(TestBackend.await(() -> !replies.isEmpty(), 1500));
        assertEquals("请求过于频繁", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interceptSettingsFromTheBackendReachPlatformOrFallBackWhenItIsDown() throws Exception {
        // Starting from 0 makes reaching 8 proof that the backend values were applied.
        Platform.setDefaultCount(0);
        SdkInitHelper.getInterceptInfo();
        assertTrue(TestBackend.await(() -> Platform.getDefaultCount() == 8));
        assertEquals(10, Platform.getRequestTimes());
        assertEquals("请求过于频繁，请稍后再试", Platform.getErrorMsg());

        BackendServer.stop();
        // Setting 3 first means reaching 5 can only come from the fallback that runs when the
        // backend is down, which also sets requestTimes to 5 and a network-error message.
        Platform.setDefaultCount(3);
        SdkInitHelper.getInterceptInfo();
        assertTrue(TestBackend.await(() -> Platform.getDefaultCount() == 5));
        assertEquals(5, Platform.getRequestTimes());
        assertEquals("网络异常，请稍后重试", Platform.getErrorMsg());
    }
}

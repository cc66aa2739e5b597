/*
 * Drives CustomerNative's manualService, onlineService and zxCallBackService actions, with replies
 * recorded by page from NativeTestBase. Results are read through Robolectric: the next activity
 * started from the FragmentActivity given to Platform as base activity, Udesk SDK state, the URL
 * loaded by WebCustomActivity's WebView, and PreferencesUtil. One test follows Udesk's private
 * pushStatus field through the chat activity's lifecycle, with a second activity open over it.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import cn.udesk.UdeskSDKManager;
import cn.udesk.activity.UdeskChatActivity;

import com.tencent.smtt.sdk.WebView;

import fox.core.IWebViewManager;
import fox.core.Platform;
import fox.core.impl.RealBridgeCallBack;
import fox.core.proxy.WebCustomActivity;
import fox.core.util.PreferencesUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The page's customer module: CustomerNative → Udesk chat, the online-service web page, closing the shown window. */
public class CustomerNativeTest extends NativeTestBase {

    private FragmentActivity main;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume before it becomes Platform's
        // base activity, and tests read the intents it started from this same instance's shadow.
        main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Platform.getInstance().setBaseActivity(main);
    }

    @Test
    public void manualServiceEntersTheChatWithTheAccount() {
        // With all four account fields given, the expected reply status is "0", and the domain and
        // sdkToken end up stored in the Udesk SDK manager.
        new CustomerNative().call("manualService", "{\"domain\":\"kf.example\",\"appKey\":\"k1\",\"appId\":\"a1\",\"sdkToken\":\"u9\"}", page);
        assertEquals("0", page.last()[0]);
        assertEquals(UdeskChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("kf.example", UdeskSDKManager.getInstance().getDomain(app));
        assertEquals("u9", UdeskSDKManager.getInstance().getSdkToken(app));

        // An empty params string gives the error status YXXT00010 as a reply rather than an
        // exception.
        new CustomerNative().call("manualService", "", page);
        assertEquals("YXXT00010", page.last()[0]);
    }

    @Test
    public void chatPushIsOffWhileTheChatIsShown() {
        app.getSharedPreferences("udesk_sdk", 0).edit().putString("registerId", "r1").commit();
        ActivityController<UdeskChatActivity> chat = Robolectric.buildActivity(UdeskChatActivity.class).setup();
        assertEquals("off", ReflectionHelpers.getField(UdeskSDKManager.getInstance(), "pushStatus"));
        // a screen opened over the chat, then back to the chat while that screen is still recorded
        ActivityController<FragmentActivity> over = Robolectric.buildActivity(FragmentActivity.class).setup();
        // While the chat is stopped and another screen is recorded, pushStatus reads "on".
        chat.pause().stop();
        assertEquals("on", ReflectionHelpers.getField(UdeskSDKManager.getInstance(), "pushStatus"));
        over.pause();
        // The chat returns to the front while the other activity is only paused, and pushStatus
        // must read "off" again.
        chat.restart().start().resume();
        assertEquals("off", ReflectionHelpers.getField(UdeskSDKManager.getInstance(), "pushStatus"));
        // The extra activity is stopped and destroyed so it does not stay recorded past this test.
        over.stop().destroy();
    }

    @Test
    public void onlineServiceShowsTheUrl() {
        new CustomerNative().call("onlineService", "{\"url\":\"http://127.0.0.1/kf\"}", page);
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebCustomActivity activity = Robolectric.buildActivity(WebCustomActivity.class, intent).setup().get();
        // The X5 WebView is the first child of the content view, and getView() yields the
        // android.webkit.WebView whose shadow records the last loaded URL.
        WebView web = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/kf", shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
    }

    @Test
    public void zxCallBackServiceClosesTheShownWindowAndKeepsItsReply() {
        final List<String> closed = new ArrayList<>();
        // A dynamic proxy records the first argument of each closeWebView call and returns null
        // for every method, so the test can see which container the action closes.
        Platform.getInstance().setWebViewManager((IWebViewManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IWebViewManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("closeWebView")) {
                        closed.add((String) args[0]);
                    }
                    return null;
                }));
        // Container "w1" is set as the window that Platform's open callback reports, and the
        // action is expected to close exactly that id.
        RealBridgeCallBack shown = new RealBridgeCallBack("b1", "cb1");
        shown.setContainerId("w1");
        Platform.getInstance().setWebViewOpenCallback(shown);
        String reply = "{\"url\":\"http://127.0.0.1/done\"}";
        new CustomerNative().call("zxCallBackService", reply, page);
        assertEquals("[w1]", closed.toString());
        // The raw params string is stored unchanged under the key zxCallBackService.
        assertEquals(reply, PreferencesUtil.getInstance().getParam("zxCallBackService", ""));
        assertEquals("0", page.last()[0]);
    }
}

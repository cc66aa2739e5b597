/*
 * Runs ShareNative against a Robolectric activity and a package manager where WeChat can be
 * installed. It reads back what the WeChat open SDK sent, or what the system chooser received.
 * installWeChat registers a package with the signature and SDK level the SDK checks. sentToWeChat
 * then waits for the started intent and rebuilds the request from its extras. Replies come through
 * the base class's page recorder, and each check reads the latest one.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import fox.core.cons.GlobalCode;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The page's Share module: ShareNative → WxShareHelper → the WeChat SDK → WeChat; sendWithSystem → the system chooser. */
public class ShareNativeTest extends NativeTestBase {

    private Activity top;

    @Before
    public void setUp() {
        // A fresh activity per test; every started intent is read from its shadow.
        top = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature(WECHAT_SIGNATURE_HEX)};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        // the open-SDK level the installed WeChat supports
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        // Installed in the app's shadow package manager, so the SDK's package lookups find it.
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    /** The request WeChat receives, read back the way the SDK wrote it. */
    private SendMessageToWX.Req sentToWeChat() throws Exception {
        Intent intent = null;
        // Polls for up to ten seconds, idling the main looper every 50 ms, because the intent may
        // be started after call has returned.
        for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            intent = shadowOf(top).getNextStartedActivity();
        }
        // If nothing was started in time, intent is still null and this line fails the test.
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // fromBundle reads the extras back into the transaction, scene and message the SDK sent.
        req.fromBundle(intent.getExtras());
        return req;
    }

    @Test
    public void getShareServicesListsWeChatAndTheSystemShare() throws Exception {
        // With WeChat not installed, the weixin entry reports nativeClient false, and the system
        // share follows it.
        new ShareNative().call("getShareServices", "{}", page);
        JSONArray services = new JSONArray(page.last()[2]);
        assertEquals("weixin", services.getJSONObject(0).getString("id"));
        assertEquals(false, services.getJSONObject(0).getBoolean("nativeClient"));
        assertEquals("system", services.getJSONObject(1).getString("id"));
        // Params that are not JSON answer SHARE_EXCEPTION_PARAMS.
        new ShareNative().call("getShareServices", "not json", page);
        assertEquals(GlobalCode.Share.SHARE_EXCEPTION_PARAMS, page.last()[0]);
    }

    @Test
    public void shareToMiniSendsEachMessageTypeToWeChatWithItsThumbnail() throws Exception {
        installWeChat();
        // A 300 by 200 PNG in the cache dir is the thumbnail file named by thumUrl.
        File thumb = new File(app.getCacheDir(), "thumb.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject common = new JSONObject().put("wxAppid", "wx123").put("shareType", "WXSceneSession")
                .put("title", "标题").put("desc", "描述").put("thumUrl", thumb.getPath());
        // Each row holds the msgType, the expected transaction prefix, the field that type needs,
        // and its value.
        Object[][] cases = {
                {"text", "text", "text", "你好"},
                {"music", "music", "musicUrl", "http://127.0.0.1/m.mp3"},
                {"video", "video", "videoUrl", "http://127.0.0.1/v.mp4"},
                {"image", "img", "images", new JSONArray().put("data:image/png;base64,AQID")},
                {"webH5", "web", "webpageUrl", "http://127.0.0.1/page"},
                {"mini", "mini", "miniwebpageUrl", "http://127.0.0.1/mini"},
        };
        for (Object[] c : cases) {
            // Copying common through its text gives each case a fresh object, so fields put for
            // one type do not carry into the next.
            JSONObject params = new JSONObject(common.toString()).put("msgType", c[0]).put((String) c[2], c[3])
                    .put("text", "你好").put("userName", "gh_1").put("path", "pages/index").put("miniprogramType", "release")
                    .put("count", 1); // text, music and video hand the page's own fields on, numbers too
            new ShareNative().call("shareToMini", params.toString(), page);
            SendMessageToWX.Req req = sentToWeChat();
            assertEquals(c[0] + " answered", GlobalCode.Share.SHARE_OK, page.last()[0]);
            // The transaction starts with the type's prefix, for example web for webH5.
            assertTrue(req.transaction.startsWith((String) c[1]));
            assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
            WXMediaMessage message = req.message;
            if ("image".equals(c[0])) {
                // An image message carries the bytes from the data URL, here 1, 2 and 3, rather
                // than a thumbnail.
                assertArrayEquals(new byte[]{1, 2, 3}, ((WXImageObject) message.mediaObject).imageData);
            } else {
                assertTrue(c[0] + " thumbnail", message.thumbData.length > 0);
            }
        }

        // a web page without its webpageUrl
        new ShareNative().call("shareToMini", new JSONObject(common.toString()).put("msgType", "webH5").toString(), page);
        assertEquals(GlobalCode.Share.SHARE_EXCEPTION_PARAMS, page.last()[0]);

        // A mini program shared to the timeline must start nothing in WeChat.
        new ShareNative().call("shareToMini", new JSONObject(common.toString()).put("shareType", "WXSceneTimeline").put("msgType", "mini").toString(), page);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void anImageThatIsNotBase64IsShownAsAnError() throws Exception {
        installWeChat();
        // One data URL with an empty body and one bare string. Each must show one more toast,
        // answer 2 and start nothing.
        String[] images = {"data:image/png;base64,", "AQIDB"};
        for (int i = 0; i < images.length; i++) {
            new ShareNative().call("shareToMini", new JSONObject().put("wxAppid", "wx123").put("shareType", "WXSceneSession")
                    .put("msgType", "image").put("title", "标题").put("images", new JSONArray().put(images[i])).toString(), page);
            ShadowLooper.idleMainLooper();
            // The toast count is cumulative, so after case i it must be i + 1.
            assertEquals(images[i], i + 1, ShadowToast.shownToastCount());
            assertEquals("2", page.last()[0]);
            assertNull(shadowOf(top).getNextStartedActivity());
        }
    }

    @Test
    public void sendWithSystemOpensTheChooserWithTheContent() throws Exception {
        File picture = new File(app.getFilesDir(), "share.jpg");
        // An empty file is enough, since only its URI is shared.
        new FileOutputStream(picture).close();
        new ShareNative().call("sendWithSystem", new JSONObject().put("title", "分享").put("content", "内容").put("href", "http://127.0.0.1/a")
                .put("pictures", new JSONArray().put(picture.getPath())).toString(), page);
        assertEquals(GlobalCode.Share.SHARE_OK, page.last()[0]);
        Intent chooser = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is content and href joined by one space.
        assertEquals("内容 http://127.0.0.1/a", send.getStringExtra(Intent.EXTRA_TEXT));
        // The picture path is handed on as a content URI rather than a file path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Params with no fields answer SHARE_EXCEPTION_PARAMS.
        new ShareNative().call("sendWithSystem", "{}", page);
        assertEquals(GlobalCode.Share.SHARE_EXCEPTION_PARAMS, page.last()[0]);
    }

    /** WeChat's signing certificate, as the SDK compares it. */
    static final String WECHAT_SIGNATURE_HEX = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
}

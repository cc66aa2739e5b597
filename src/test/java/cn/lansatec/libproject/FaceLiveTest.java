package cn.lansatec.libproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import fox.core.view.PageHarness;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import tech.belnevex.core.R;
import tech.belnevex.core.weexsupport.module.WXLansaTecFaceModule;

/**
 * J18: the liveness flow as a Weex page starts it (WXLansaTecFaceModule) and as the page's Face call
 * does. The engine stand-in refuses every licence, so the action screen ends in the app's licence failure.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceLiveTest extends PageHarness {

    /** Presses the start screen's button, then lets the action screen's engine init post back. */
    private LiveActivity toActionScreen() throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveStartActivity.class.getName(), intent.getComponent().getClassName());
        LiveStartActivity start = Robolectric.buildActivity(LiveStartActivity.class, intent).setup().get();
        start.findViewById(R.id.cw_start_live_button).performClick();
        Intent live = shadowOf(start).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        LiveActivity screen = Robolectric.buildActivity(LiveActivity.class, live).setup().get();
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void madeUpLicenceEndsInTheLicenceFailure714() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        WXLansaTecFaceModule module = new WXLansaTecFaceModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        module.setLicence("MADE-UP-LICENCE-7f3a");
        JSCallback callback = new JSCallback();
        module.startAliveCheck(callback);
        Activity screen = toActionScreen();
        assertEquals("{\"errorCode\":714,\"errorMsg\":\"SDK初始化失败_授权码失败\"}", callback.getAnswer());
        assertTrue(screen.isFinishing());

        // the page's Face call: no licence is a parameter error; any licence reaches the same refusal
        assertEquals("2", call("Face", "startAliveCheck", "{\"liveCount\":\"2\"}").getString("status"));
        String id = send(page, "Face", "startAliveCheck", "{\"liveCount\":\"2\",\"licence\":\"xyz\"}");
        toActionScreen();
        JSONObject reply = await(id);
        assertEquals("2", reply.getString("status"));
        assertEquals(714, reply.getJSONObject("payload").getInt("errorCode"));
        assertEquals("SDK初始化失败_授权码失败", reply.getString("message"));
    }
}

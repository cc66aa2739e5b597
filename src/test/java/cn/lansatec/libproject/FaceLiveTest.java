/*
 * Robolectric tests of the liveness screens and their parts. The two flow tests start the check
 * from the Weex face module or the page's Face call, then follow the recorded activity intents by
 * hand through toActionScreen, because Robolectric records startActivity calls instead of
 * launching them, and settle pumps the main looper until the action screen closes. The remaining
 * tests build the camera view, action config and frame renderer directly.
 */
package cn.lansatec.libproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import cn.lansatec.libproject.camera.AspectRatio;
import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.camera.Size;
import cn.lansatec.libproject.camera.gldisplay.GLFrameRenderer;
import cn.lansatec.libproject.config.CwLiveConfig;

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

import java.util.Arrays;

import tech.belnevex.core.R;
import tech.belnevex.core.weexsupport.module.WXLansaTecFaceModule;

/**
 * J18: the liveness flow as a Weex page starts it (WXLansaTecFaceModule) and as the page's Face call
 * does. The engine stand-in refuses every licence, so the action screen ends in the app's licence failure.
 * Also the parts behind the action screen: its camera view, action config and frame renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceLiveTest extends PageHarness {

    /** Presses the start screen's button, then lets the action screen's engine init post back. */
    private LiveActivity toActionScreen() throws Exception {
        // getNextStartedActivity removes the intent it returns, so this reads the start screen the
        // module just launched from the harness activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveStartActivity.class.getName(), intent.getComponent().getClassName());
        LiveStartActivity start = Robolectric.buildActivity(LiveStartActivity.class, intent).setup().get();
        start.findViewById(R.id.cw_start_live_button).performClick();
        Intent live = shadowOf(start).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        return settle(Robolectric.buildActivity(LiveActivity.class, live).setup().get());
    }

    /** Lets the action screen's engine init post back, until the screen closes. */
    private static LiveActivity settle(LiveActivity screen) throws InterruptedException {
        // At most 50 rounds of 10 ms, about half a second, and fewer once the screen is finishing.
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
        // Grants camera and storage permissions before the flow so it reaches the licence step;
        // the permission test below withdraws the camera one instead.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        WXLansaTecFaceModule module = new WXLansaTecFaceModule();
        // The module gets a Weex instance on the harness activity, which is where toActionScreen
        // then finds the start screen's intent.
        module.mWXSDKInstance = new WXSDKInstance(activity);
        module.setLicence("MADE-UP-LICENCE-7f3a");
        JSCallback callback = new JSCallback();
        module.startAliveCheck(callback);
        Activity screen = toActionScreen();
        // The answer is the JSON text with code 714 and the licence failure message, and the
        // action screen is closing.
        assertEquals("{\"errorCode\":714,\"errorMsg\":\"SDK初始化失败_授权码失败\"}", callback.getAnswer());
        assertTrue(screen.isFinishing());

        // the page's Face call: no licence is a parameter error; any licence reaches the same refusal
        assertEquals("2", call("Face", "startAliveCheck", "{\"liveCount\":\"2\"}").getString("status"));
        // send returns a callback id without waiting, since the reply only comes after
        // toActionScreen drives both screens; await collects it.
        String id = send(page, "Face", "startAliveCheck", "{\"liveCount\":\"2\",\"licence\":\"xyz\"}");
        toActionScreen();
        JSONObject reply = await(id);
        assertEquals("2", reply.getString("status"));
        // The failure reaches the page as status 2, with the code inside payload and the text as
        // message.
        assertEquals(714, reply.getJSONObject("payload").getInt("errorCode"));
        assertEquals("SDK初始化失败_授权码失败", reply.getString("message"));
    }

    @Test
    public void interruptedPermissionRequestEndsInNoCameraPermission710() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WXLansaTecFaceModule module = new WXLansaTecFaceModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        module.setLicence("MADE-UP-LICENCE-7f3a");
        JSCallback callback = new JSCallback();
        module.startAliveCheck(callback);
        // the camera permission is withdrawn before the action screen asks for it; the system ends
        // that request with empty results
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        LiveActivity screen = toActionScreen();
        // Replays the screen's own request code with empty arrays, so the screen handles them as
        // the answer to its request.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[0], new int[0]);
        settle(screen);
        assertEquals(710, new JSONObject(String.valueOf(callback.getAnswer())).getInt("errorCode"));
    }

    @Test
    public void cameraViewReattachesRecoversAFailedOpenAndFollowsItsSettings() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        CwCameraView view = new CwCameraView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Adding, removing and adding again runs the view's detach and reattach before the camera
        // starts.
        content.addView(view);
        content.removeView(view);
        content.addView(view);

        // a listener that fails on the first open: the view's retry opens the camera again
        final int[] opens = new int[1];
        view.addCallback(new CwCameraView.Callback() {
            @Override
            public void onCameraOpened(CwCameraView v) {
                // The post-increment makes only the first onCameraOpened throw.
                if (opens[0]++ == 0) {
                    throw new IllegalStateException("first open");
                }
            }
        });
        view.start();
        assertEquals(2, opens[0]);
        assertTrue(view.getAutoFocus());
        view.setAutoFocus(false);
        assertFalse(view.getAutoFocus());

        // a 4:3 preview on the back camera, whose sizes differ from the front camera's (320x240,
        // 640x480)
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        Camera camera = Camera.open(1);
        ShadowCamera.ShadowParameters sizes = shadowOf(camera.getParameters());
        // initSupportedPreviewSizes begins an empty list, so the back camera offers only the two
        // sizes added next.
        sizes.initSupportedPreviewSizes();
        sizes.addSupportedPreviewSize(320, 240);
        sizes.addSupportedPreviewSize(480, 480);
        camera.release();
        // Of 320x240 (4:3) and 480x480 (1:1) only the first matches 4:3, and the view reports it
        // after switching to the back camera.
        view.setAspectRatio(AspectRatio.of(4, 3));
        view.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        assertEquals(new Size(320, 240), view.getResolutionSize());
        view.stop();
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void defaultConfigsKeepTheirOwnActionOrder() {
        CwLiveConfig random = new CwLiveConfig();
        CwLiveConfig fixed = new CwLiveConfig().randomAction(false);
        // Twenty rounds: the random list is drawn for its side effects only, and the fixed config
        // must return 1, 2, 4, 16 each time regardless.
        for (int i = 0; i < 20; i++) {
            random.getRandomActionList();
            assertEquals(Arrays.asList(1, 2, 4, 16), fixed.getRandomActionList());
        }
    }

    @Test
    public void rendererDrawsYuvWithoutResolutionAndClearsAfterTheFrameShrinks() {
        // requestRender is overridden to do nothing, so no redraw request from the renderer
        // reaches a render thread.
        GLFrameRenderer renderer = new GLFrameRenderer(new GLSurfaceView(activity) {
            @Override
            public void requestRender() {
            }
        });
        renderer.update(64, 48, 0);
        // A YUV 4:2:0 frame of 64 x 48 is 4608 bytes: a 3072-byte Y plane and two 768-byte chroma
        // planes.
        byte[] frame = new byte[64 * 48 * 3 / 2];
        Arrays.fill(frame, (byte) 1);
        renderer.update(frame, 0);
        renderer.onDrawFrame(null);
        renderer.clear();
        // After the shrink one frame is 32 x 24 x 3 / 2 = 1152 bytes against the 4608 sent
        // earlier, and clear runs in that state.
        renderer.update(32, 24, 0);
        renderer.clear();
    }
}

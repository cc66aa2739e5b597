package cn.lansatec.libproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.lansatec.FaceDetectSdk;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.LiveInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import tech.belnevex.core.R;
import tech.belnevex.core.permission.PermissionActivity;
import tech.belnevex.core.weexsupport.module.WXLansaTecFaceModule;

/**
 * The liveness flow as a Weex page starts it (WXLansaTecFaceModule) and as the SDK's callers do
 * (CwLiveConfig.startActivty): start screen, action screen fed by the (shadow) camera, result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceLiveTest {
    /** Replies received by the callback, as "success", "fail:code" or "cancel:code". */
    private final List<String> replies = new ArrayList<>();
    private LiveInfo liveInfo;
    private Activity host;

    @Before
    public void setUp() {
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Camera.CameraInfo cameraInfo(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }

    private CwLiveConfig config(Integer... actions) {
        return new CwLiveConfig().licence("licence-under-test").randomAction(false)
                .actionList(new ArrayList<>(Arrays.asList(actions))).actionCount(actions.length)
                .actionStageTimeout(8).frontDetectCallback(new FrontDetectCallback() {
                    @Override
                    public void onLivenessSuccess(LiveInfo info) {
                        liveInfo = info;
                        replies.add("success");
                    }

                    @Override
                    public void onLivenessFail(int errorCode) {
                        replies.add("fail:" + errorCode);
                    }

                    @Override
                    public void onLivenessCancel(int errorCode) {
                        replies.add("cancel:" + errorCode);
                    }
                });
    }

    /** Shows the start screen that was started from the host and presses its button. */
    private LiveActivity toActionScreenUnchecked() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveStartActivity.class.getName(), intent.getComponent().getClassName());
        LiveStartActivity start = Robolectric.buildActivity(LiveStartActivity.class, intent).setup().get();
        start.findViewById(R.id.cw_start_live_button).performClick();
        assertTrue(start.isFinishing());
        Intent live = shadowOf(start).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        return Robolectric.buildActivity(LiveActivity.class, live).setup().get();
    }

    private LiveActivity toActionScreen() throws Exception {
        LiveActivity activity = toActionScreenUnchecked();
        waitFor(activity, "请正对屏幕，把脸放入圆框内");
        return activity;
    }

    /** Robolectric's ViewAnimator shadow keeps its own index, so TextSwitcher.setText always lands in child 1. */
    private static String prompt(Activity activity) {
        TextSwitcher switcher = activity.findViewById(R.id.cw_live_tips_textswitcher);
        return ((TextView) switcher.getChildAt(1)).getText().toString();
    }

    /** Lets background work (engine init, detection) post back until the prompt shows. */
    private static void waitFor(Activity activity, String text) throws Exception {
        for (int i = 0; i < 200 && !text.equals(prompt(activity)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, prompt(activity));
    }

    private static void settle(int ms) throws Exception {
        for (int i = 0; i < ms / 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * One NV21 camera frame: dark background, a bright face ellipse shifted by dx, with dark eyes
     * when open, a dark mouth when open.
     */
    private static void frame(Activity activity, int dx, boolean eyesOpen, boolean mouthOpen) throws Exception {
        CwCameraView view = activity.findViewById(R.id.cw_live_preview_view);
        int w = view.getResolutionSize().getWidth();
        int h = view.getResolutionSize().getHeight();
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        int cx = w / 2 + dx, cy = h / 2, rx = 80, ry = 110;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = 30;
                if (sq(x - cx, rx) + sq(y - cy, ry) <= 1) {
                    v = 200;
                    int eyeY = cy - ry + ry * 2 * 35 / 100;
                    boolean eye = sq(x - cx + 35, 18) + sq(y - eyeY, 10) <= 1 || sq(x - cx - 35, 18) + sq(y - eyeY, 10) <= 1;
                    boolean mouth = sq(x - cx, 30) + sq(y - (cy - ry + ry * 2 * 75 / 100), 14) <= 1;
                    if (eye && eyesOpen || mouth && mouthOpen) {
                        v = 60;
                    }
                }
                nv21[y * w + x] = (byte) v;
            }
        }
        Field cameraView = CwCameraView.class.getDeclaredField("cameraView");
        cameraView.setAccessible(true);
        Object surface = cameraView.get(view);
        Field camera = surface.getClass().getDeclaredField("camera");
        camera.setAccessible(true);
        // sent a few times: frames arriving while the engine is busy are dropped
        for (int i = 0; i < 3; i++) {
            shadowOf((Camera) camera.get(surface)).invokePreviewCallback(nv21);
            settle(50);
        }
    }

    private static double sq(int d, int r) {
        return (double) d * d / r / r;
    }

    private static void ready(Activity activity, boolean eyes) throws Exception {
        frame(activity, 0, eyes, false);
        frame(activity, 0, eyes, false);
    }

    /** Does what the prompt asks: hold still, turn left or right, blink, open the mouth. */
    private static void act(Activity activity) throws Exception {
        String prompt = prompt(activity);
        if (prompt.contains("左转") || prompt.contains("右转")) {
            frame(activity, 0, true, false);
            // the front camera's preview is mirrored: moving right in the frame is a turn to the left
            frame(activity, prompt.contains("左转") ? 40 : -40, true, false);
        } else if (prompt.contains("眨眼")) {
            frame(activity, 0, true, false);
            frame(activity, 0, false, false);
            frame(activity, 0, true, false);
        } else if (prompt.contains("张嘴")) {
            frame(activity, 0, true, false);
            frame(activity, 0, true, true);
        } else {
            ready(activity, true);
        }
    }

    private static WXLansaTecFaceModule module(Activity page) {
        WXLansaTecFaceModule module = new WXLansaTecFaceModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
        module.setLicence("licence-under-test");
        return module;
    }

    /** The Weex page's call: start screen, its button, the action screen. */
    private LiveActivity startFromModule(WXLansaTecFaceModule module, JSCallback callback, String count) throws Exception {
        if (count == null) {
            module.startAliveCheck(callback);
        } else {
            module.startAliveCheckWithLiveCount(count, callback);
        }
        return toActionScreen();
    }

    @Test
    public void modulePageGetsBase64AfterRandomActions() throws Exception {
        JSCallback callback = new JSCallback();
        LiveActivity activity = startFromModule(module(host), callback, null);
        assertTrue(((CwCameraView) activity.findViewById(R.id.cw_live_preview_view)).isCameraOpened());
        List<String> prompts = new ArrayList<>();
        for (int i = 0; i < 6 && callback.getAnswer() == null; i++) {
            prompts.add(prompt(activity));
            act(activity);
            settle(200);
        }
        // ready step, then the template's 3 actions drawn from turn left/right, blink, mouth
        assertEquals(4, prompts.size());
        JSONObject answer = JSON.parseObject((String) callback.getAnswer());
        String backend = new String(Base64.decode(answer.getString("base64"), Base64.DEFAULT), "UTF-8");
        assertTrue(backend, backend.matches(".*\"stages\":\\[1, \\d+, \\d+, \\d+\\].*"));
        assertNotNull(BitmapFactory.decodeByteArray(Builder.bestFace, 0, Builder.bestFace.length));
        assertNotNull(Builder.clipedBestFace);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moduleReportsModelLoadFailureAs715() throws Exception {
        // a folder where a model file should be: the copy and the engine's load both fail
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "live_models_7_0_5_20210702/faceDetector3_27_dpn").mkdirs();
        JSCallback callback = new JSCallback();
        module(host).startAliveCheck(callback);
        LiveActivity activity = toActionScreenUnchecked();
        settle(500);
        assertEquals("{\"errorCode\":715,\"errorMsg\":\"SDK初始化失败_加载模型失败\"}", callback.getAnswer());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moduleBackOnStartAndActionScreensCancels() throws Exception {
        WXLansaTecFaceModule module = module(host);
        JSCallback first = new JSCallback();
        module.startAliveCheck(first);
        LiveStartActivity start = Robolectric.buildActivity(LiveStartActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("您正在使用人脸识别", ((TextView) start.findViewById(R.id.face_bottom_tips)).getText().toString());
        start.onBackPressed();
        assertTrue(start.isFinishing());
        assertEquals("{\"errorCode\":711,\"errorMsg\":\"准备页面取消检测\"}", first.getAnswer());

        JSCallback second = new JSCallback();
        LiveActivity activity = startFromModule(module, second, "2");
        activity.findViewById(R.id.cw_live_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("{\"errorCode\":712,\"errorMsg\":\"动作页面取消检测\"}", second.getAnswer());
    }

    @Test
    public void moduleRepliesEmptyWhenPermissionsAreDenied() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        JSCallback callback = new JSCallback();
        module(host).startAliveCheck(callback);
        Intent ask = shadowOf(host).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", callback.getAnswer());
    }

    @Test
    public void sdkEntryShowsSuccessPageWithBestFace() throws Exception {
        config(8).startActivty(host, LiveStartActivity.class);
        LiveActivity activity = toActionScreen();
        act(activity);
        waitFor(activity, "请眨眨眼");
        act(activity);
        settle(300);
        assertEquals(Arrays.asList("success"), replies);
        assertEquals(Builder.bestFace, liveInfo.getBestFace());

        LiveResultActivity page = Robolectric.buildActivity(LiveResultActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertNotNull(((ImageView) page.findViewById(R.id.cw_live_success_imageview)).getDrawable());
        page.findViewById(R.id.cw_live_result_pass).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void flatFaceFailsLivenessWith706AndFailPageRestarts() throws Exception {
        // the front camera is camera 2: it is the one opened
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(2, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT));
        config().startActivty(host, LiveStartActivity.class);
        LiveActivity activity = toActionScreen();
        assertEquals(2, ShadowCamera.getLastOpenedCameraId());
        // no eyes, no mouth: a flat print passes the ready step but not the texture check
        ready(activity, false);
        settle(300);

        assertEquals(Arrays.asList("fail:706"), replies);
        LiveResultActivity page = Robolectric.buildActivity(LiveResultActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.cw_live_restart).performClick();
        assertEquals(LiveStartActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noFaceDuringActionFailsWith700() throws Exception {
        config(8).startActivty(host, LiveStartActivity.class);
        LiveActivity activity = toActionScreen();
        ready(activity, true);
        waitFor(activity, "请眨眨眼");
        for (int i = 0; i < 6; i++) {
            frame(activity, 400, true, false);
        }
        assertEquals(Arrays.asList("fail:700"), replies);
    }

    @Test
    public void actionTimeoutShowsDialogWhoseCancelReports703() throws Exception {
        config(16).startActivty(host, LiveStartActivity.class);
        LiveActivity activity = toActionScreen();
        ready(activity, true);
        waitFor(activity, "请张张嘴");
        TextView countdown = activity.findViewById(R.id.cw_live_time_out);
        int left = Integer.parseInt(countdown.getText().toString().replaceAll("\\D", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("超时提示：" + (left - 1) + "S", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // restart: a new ready step and a fresh countdown
        dialog.findViewById(R.id.cw_live_restart).performClick();
        assertTrue(!dialog.isShowing() && replies.isEmpty());
        waitFor(activity, "请正对屏幕，把脸放入圆框内");
        ready(activity, true);
        waitFor(activity, "请张张嘴");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        dialog.findViewById(R.id.cw_live_cancel).performClick();
        assertEquals(Arrays.asList("fail:703"), replies);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedCameraPermissionShowsDialogAndReports710() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        config(8).showReadyPage(false).startActivty(host, LiveStartActivity.class);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        activity.onRequestPermissionsResult(136, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cw_cancel).performClick();
        assertTrue(!((CwCameraView) activity.findViewById(R.id.cw_live_preview_view)).isCameraOpened());
        assertEquals(Arrays.asList("fail:710"), replies);
    }

    @Test
    public void releaseEndsTheDetectionThread() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        FaceDetectSdk sdk = new FaceDetectSdk();
        assertTrue(sdk.init(RuntimeEnvironment.getApplication(), "licence-under-test"));
        Thread detect = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("cwFaceDetect".equals(t.getName()) && !before.contains(t)) {
                detect = t;
            }
        }
        sdk.setRunning(true);
        sdk.release();
        detect.join(2000);
        assertFalse(detect.isAlive());
    }
}

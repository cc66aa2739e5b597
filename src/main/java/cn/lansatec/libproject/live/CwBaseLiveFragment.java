/*
 * Runs a face liveness check as a chain of timed actions. startLive opens the camera and
 * initialises the detection engine on a worker thread. It then starts the first action on the main
 * thread. While detecting, each camera frame goes to the engine tagged with the current action,
 * and results come back through the main-looper handler. There onFaceResult checks face count and
 * position and moves to the next action. After the last action, verifyLive builds the result on a
 * worker thread and doCallback reports it once; the engine reference is shared with onDestroyView
 * under the fragment lock.
 */
package cn.lansatec.libproject.live;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lansatec.FaceBox;
import cn.lansatec.FaceDetectListener;
import cn.lansatec.FaceDetectSdk;
import cn.lansatec.NativeErrorListener;
import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.base.CwBaseFragment;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.camera.Size;
import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.LiveInfo;
import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;
import cn.lansatec.sdk.entity.live.FaceLivingImg;
import cn.lansatec.util.LoggerUtil;
import cn.lansatec.util.ThreadManager;
import cn.lansatec.util.UiUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lansatec.live.define.CwFaceErrcode;

/**
 * 活体动作流程：相机帧送入检测引擎，按动作序列（1 准备，2 左转，4 右转，8 眨眼，16 张嘴）逐个判定，
 * 每个动作限时倒计时，全部完成后校验最优人脸并回调结果。界面由子类通过各 update/show 方法实现。
 */
public abstract class CwBaseLiveFragment extends CwBaseFragment implements FaceDetectListener, NativeErrorListener {
    private static final String TAG = "CwBaseLiveFragment";
    /**
     * The countdown message id, reposted every second while an action is timed.
     */
    private static final int MSG_COUNTDOWN = 1001;
    /** 动作阶段连续多少帧没有人脸或多张人脸即判失败 */
    private static final int MAX_LOST_FRAMES = 15;

    /**
     * Must be set by a subclass; startLive does nothing while it is null.
     */
    protected CwCameraView cwCameraView;
    protected CwLiveConfig mConfig;
    /**
     * Bound to the main looper, so countdown ticks, engine results and worker outcomes all change
     * the stage state on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dispatchHandleMessage(msg);
        }
    };

    /**
     * Published only after a successful init while the view still exists. The camera callback
     * reads it from another path, so it copies it to a local first.
     */
    private FaceDetectSdk faceDetectSdk;
    /**
     * Set under the fragment lock in onDestroyView. The init worker checks it under the same lock,
     * so an engine that finishes init late is released instead of kept.
     */
    private boolean released;
    /**
     * Written by the native error listener during init and read on the main thread to choose the
     * init failure code; volatile makes the write visible there.
     */
    private volatile int initError;
    private LiveActionCallback liveActionCallback;
    private List<Integer> actionList;
    /**
     * Index into actionList; -1 before the first nextAction.
     */
    private int actionIndex;
    /**
     * Also the stage tag put on every pushed frame, so results for a stage already left can be
     * dropped.
     */
    private int currentAction;
    private int remainSeconds;
    private int lastTipsId = -1;
    /**
     * Counts consecutive frames without exactly one face in the current action; it resets on each
     * good frame and each new action.
     */
    private int lostFrames;
    /**
     * Guards startLive so it runs only once.
     */
    private boolean started;
    /**
     * Gates both pushing frames and handling results; it is cleared on finish, timeout and after
     * the last action.
     */
    private boolean detecting;
    /**
     * Makes doCallback report at most once per run, until restartActionDetect clears it.
     */
    private boolean finished;

    /**
     * Registered in startLive and removed in onDestroyView.
     */
    private final CwCameraView.Callback cameraCallback = new CwCameraView.Callback() {
        @Override
        public void onCameraOpened(CwCameraView view) {
            Size size = view.getResolutionSize();
            // The context may already be gone if the fragment detached before the camera opened.
            if (size != null && getContext() != null) {
                adjustPreviewView(size, UiUtil.getScreenSize(getContext()), getResources().getConfiguration().orientation);
            }
            startPreviewAnim();
        }

        @Override
        public void onPreviewFrame(CwCameraView view, byte[] data, int width, int height, int format, int angle, int mirror) {
            FaceDetectSdk sdk = faceDetectSdk;
            if (detecting && sdk != null) {
                // The frame is tagged with currentAction, so onFaceResult can ignore results for a
                // stage already finished. The other constants are passed as given.
                sdk.pushFrame(new FaceDetectFrame(data, data.length, width, height, mirror, format, angle,
                        2, currentAction, 5));
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 使用副本：随机动作会打乱动作列表，重试时再从 Builder 的配置取
        mConfig = Builder.getCwLiveConfig().clone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * 相机权限已获得：打开相机，后台初始化检测引擎，成功后开始第一个动作
     */
    public void startLive() {
        // A second call, or a call before the camera view is set, returns at once.
        if (started || cwCameraView == null) {
            return;
        }
        started = true;
        cwCameraView.addCallback(cameraCallback);
        cwCameraView.start();
        // The application context is captured, so the worker does not hold a reference to the
        // fragment's context.
        final Context context = getContext().getApplicationContext();
        final String licence = mConfig.getLicence();
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                final FaceDetectSdk sdk = new FaceDetectSdk();
                sdk.setErrorListener(CwBaseLiveFragment.this);
                final boolean ok = sdk.init(context, licence);
                // Synchronized with onDestroyView. If the view was destroyed first, the new engine
                // is released here. Otherwise the engine is published before onDestroyView can
                // release it.
                synchronized (CwBaseLiveFragment.this) {
                    if (released) {
                        sdk.release();
                        return;
                    }
                    if (ok) {
                        sdk.setFaceListener(CwBaseLiveFragment.this);
                        sdk.setRunning(true);
                        faceDetectSdk = sdk;
                    }
                }
                // Reached only when the view was not destroyed; the init outcome is handled on the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            // Depends on onNativeErrorCallback having stored the code during init.
                            doCallback(true, false, false, initError == CwFaceErrcode.CW_FACE_ERR_LICENCE ? CwLiveCode.INIT_FAIL
                                    : initError == CwFaceErrcode.CW_FACE_ERR_MODEL ? CwLiveCode.LIVE_INIT_MODEL_FAIL
                                    : CwLiveCode.LIVE_INIT_OTHER_FAIL, null);
                        } else {
                            restartActionDetect();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onNativeErrorCallback(int moduleId, int errorCode, String tag, String error) {
        // Only the latest code is kept; earlier ones are overwritten.
        initError = errorCode;
        LoggerUtil.e(TAG, "native error " + errorCode + " " + tag + " " + error);
    }

    public void setCwLiveCallback(LiveActionCallback callback) {
        this.liveActionCallback = callback;
    }

    public int getCurrentAction() {
        return currentAction;
    }

    /**
     * 重新生成动作序列，从准备动作开始检测
     */
    protected void restartActionDetect() {
        // Does nothing until init has published the engine.
        if (faceDetectSdk == null) {
            return;
        }
        finished = false;
        faceDetectSdk.resetLivenessTarget();
        // A new action list is taken on every restart, including retries after a timeout.
        actionList = mConfig.getRandomActionList();
        // Set to -1 so the increment in nextAction lands on index 0.
        actionIndex = -1;
        nextAction();
    }

    private void nextAction() {
        // Drops any pending tick from the previous action, so two countdowns never run at once.
        handler.removeMessages(MSG_COUNTDOWN);
        actionIndex++;
        // Past the last action: frame pushing stops and the verification step runs.
        if (actionIndex >= actionList.size()) {
            detecting = false;
            verifyLive();
            return;
        }
        currentAction = actionList.get(actionIndex);
        lostFrames = 0;
        lastTipsId = -1;
        updateStepView(currentAction);
        startTipsVoice(currentAction);
        // Action 1 (prepare) uses the prepare timeout and every other action uses the action
        // timeout. E.g. a timeout of 8 shows a full bar that drops one step per tick, and
        // onTimeout fires on the eighth tick.
        int timeout = currentAction == 1 ? mConfig.getPrepareStageTimeout() : mConfig.getActionStageTimeout();
        // A timeout of zero or less turns the countdown off and hides the bar.
        if (timeout > 0) {
            remainSeconds = timeout;
            setMaxProgress(timeout);
            dismissProgress(View.VISIBLE);
            updateProgressBar(timeout);
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
        } else {
            dismissProgress(View.GONE);
        }
        // Turned on only after the new stage, view and timer are set up.
        detecting = true;
    }

    @Override
    public void onFaceDetect(final int toNextStage, int errorCode, final int faceNum, final FaceInfo[] faces,
                             final FaceDetectFrame frame) {
        // Handled on the main thread, where all stage state is changed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFaceResult(toNextStage, faceNum, faces, frame);
            }
        });
    }

    private void onFaceResult(int toNextStage, int faceNum, FaceInfo[] faces, FaceDetectFrame frame) {
        // Drops late results for a finished stage or a stopped run.
        if (!detecting || frame.getStage() != currentAction) {
            return;
        }
        if (faceNum != 1) {
            // Losing the face never fails the prepare stage. In other stages the 16th bad frame in
            // a row fails the run, with NO_FACE or MULTIPLE_FACE chosen by that frame's face
            // count.
            if (currentAction != 1 && ++lostFrames > MAX_LOST_FRAMES) {
                doCallback(true, false, false, faceNum == 0 ? CwLiveCode.NO_FACE : CwLiveCode.MULTIPLE_FACE, null);
            }
            return;
        }
        lostFrames = 0;
        int tips = tipsOf(faces[0], frame);
        // The tips view is updated only when the code changes, not on every frame.
        if (tips != lastTipsId) {
            lastTipsId = tips;
            updateTipsView(tips, 0);
        }
        // 准备动作要求人脸位置、光线都合适；其余动作只看引擎的阶段进度
        if (toNextStage > 0 && (currentAction != 1 || tips == 0)) {
            if (liveActionCallback != null) {
                liveActionCallback.onActionFinished(currentAction);
            }
            // Called with 6 on each passed stage, just before the next action's own voice.
            startTipsVoice(6);
            nextAction();
        }
    }

    /**
     * 提示码：0 正常，2 太远，3 太近，4 不在中间，6 太暗，7 太亮，10 遮挡
     */
    private int tipsOf(FaceInfo face, FaceDetectFrame frame) {
        // Checks run in a fixed order and the first one that matches wins, so distance beats
        // centring and lighting. E.g. for a 640x480 frame min is 480: a face shorter than 120 px
        // is too far and one taller than 432 px is too close. A face centre off by more than 128
        // px across or 96 px down counts as off-centre.
        FaceBox box = face.getRect();
        int w = frame.getWidth();
        int h = frame.getHeight();
        int min = Math.min(w, h);
        if (box.getHeight() < min / 4) {
            return 2;
        }
        if (box.getHeight() > min * 9 / 10) {
            return 3;
        }
        if (Math.abs(box.getX() + box.getWidth() / 2 - w / 2) > w / 5
                || Math.abs(box.getY() + box.getHeight() / 2 - h / 2) > h / 5) {
            return 4;
        }
        if (face.getQuality().getBrightness() < 0.2f) {
            return 6;
        }
        if (face.getQuality().getBrightness() > 0.9f) {
            return 7;
        }
        // A face with brightness between 0.2 and 0.9 and occlusion up to 0.5 counts as normal.
        return face.getQuality().getOcclusion() > 0.5f ? 10 : 0;
    }

    /**
     * 全部动作完成：后台校验最优人脸，取图并生成给后台的参数
     */
    private void verifyLive() {
        final boolean frontHack = mConfig.isFrontHack();
        if (frontHack) {
            showHackDialog();
        }
        // Locals hand the current engine, config and action list to the worker thread.
        final FaceDetectSdk sdk = faceDetectSdk;
        final CwLiveConfig config = mConfig;
        final List<Integer> actions = actionList;
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                LiveInfo info = null;
                // Index 0 holds the best face. If verification fails, info stays null and FAIL is
                // reported.
                FaceLivingImg best = sdk.verifyBestFace() ? sdk.getLivingImage(0) : null;
                if (best != null) {
                    int quality = config.getImageCompressionRatio();
                    ArrayList<byte[]> faces = new ArrayList<>();
                    // The full frame and the face-rect crop are both JPEG-encoded at the
                    // configured quality.
                    faces.add(best.toJpeg(null, quality));
                    ArrayList<byte[]> clips = new ArrayList<>();
                    clips.add(best.toJpeg(best.getFaceRect(), quality));
                    HashMap<Integer, byte[]> actionPics = new HashMap<>();
                    // Starts at 1 to skip the best-face slot, and stops at once when action
                    // pictures are off. Each image is keyed by the action code at the same index:
                    // with list [1, 2, 8], images 1 and 2 go to keys 2 and 8.
                    for (int i = 1; config.isReturnActionPic() && i < actions.size(); i++) {
                        FaceLivingImg img = sdk.getLivingImage(i);
                        if (img != null) {
                            actionPics.put(actions.get(i), img.toJpeg(null, quality));
                        }
                    }
                    String backend = sdk.getBackendInfo(new CwFaceErrcode(0));
                    // The engine's backend string is turned into UTF-8 bytes and encoded by the
                    // configured IEnc, e.g. as Base64 with DefaultEnc.
                    String hackParams = config.getFaceParamsEnc().enc(backend.getBytes(Charset.forName("UTF-8")));
                    info = new LiveInfo(faces, clips, null, null, actionPics, hackParams);
                }
                final LiveInfo liveInfo = info;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (frontHack) {
                            dismissHackDialog();
                        }
                        if (liveInfo != null) {
                            doCallback(true, true, false, CwLiveCode.SUCCESS, liveInfo);
                        } else {
                            doCallback(true, false, false, CwLiveCode.FAIL, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * 结束检测并回调结果：success 走 onLivenessSuccess，cancel 走 onLivenessCancel，其余走 onLivenessFail；
     * end 为 true 时进入结果页流程。只回调一次。
     */
    public void doCallback(boolean end, boolean success, boolean cancel, int code, LiveInfo liveInfo) {
        // 检测开始前回到前台（如从设置页授权回来）不算中断
        if (finished || (!started && code == CwLiveCode.RESTART_LIVE)) {
            return;
        }
        // Detection, the countdown and the voice all stop before anyone is notified, so no later
        // tick or frame result can act.
        finished = true;
        detecting = false;
        handler.removeMessages(MSG_COUNTDOWN);
        stopTipsVoice();
        if (success && liveInfo != null) {
            // Best-face images are also stored in Builder's static fields.
            Builder.bestFace = liveInfo.getBestFace();
            Builder.clipedBestFace = liveInfo.getClipedBestFace();
        }
        // The callback is optional; with none set, only the result-page step can run.
        FrontDetectCallback callback = mConfig.getFrontDetectCallback();
        if (callback != null) {
            if (success) {
                callback.onLivenessSuccess(liveInfo);
            } else if (cancel) {
                callback.onLivenessCancel(code);
            } else {
                callback.onLivenessFail(code);
            }
        }
        if (end) {
            start2ResultPage(code);
        }
    }

    /**
     * Reached when the countdown hits zero. Each retry lowers the group count in the cloned
     * config: with 3 groups the run restarts twice before the dialog shows.
     */
    private void onTimeout() {
        detecting = false;
        stopTipsVoice();
        // 还有剩余分组时换一组动作重来，否则弹超时框
        int group = mConfig.getActionGroup();
        if (group > 1) {
            mConfig.actionGroup(group - 1);
            restartActionDetect();
        } else {
            showTimeOutDialog();
        }
    }

    protected void dispatchHandleMessage(Message msg) {
        // Ticks that arrive after detection stopped are ignored and not reposted, which ends the
        // countdown.
        if (msg.what == MSG_COUNTDOWN && detecting) {
            remainSeconds--;
            updateProgressBar(remainSeconds);
            if (remainSeconds <= 0) {
                onTimeout();
            } else {
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pending ticks and posted results before the engine is released.
        handler.removeCallbacksAndMessages(null);
        // Uses the same lock as the init worker in startLive.
        synchronized (this) {
            released = true;
            if (faceDetectSdk != null) {
                faceDetectSdk.release();
                faceDetectSdk = null;
            }
        }
        if (cwCameraView != null) {
            cwCameraView.removeCallback(cameraCallback);
            cwCameraView.stop();
        }
    }

    /**
     * UI hooks: the base versions do nothing, and a subclass overrides the ones it needs.
     */
    protected void startTipsVoice(int actionId) {
    }

    protected void stopTipsVoice() {
    }

    protected void setMaxProgress(int max) {
    }

    protected void showHackDialog() {
    }

    protected void dismissHackDialog() {
    }

    protected void showTimeOutDialog() {
    }

    protected void dismissTimeOutDialog() {
    }

    protected void dismissProgress(int visibility) {
    }

    protected void updateStepView(int actionId) {
    }

    protected void updateTipsView(int tipsId, int extra) {
    }

    protected void updateProgressBar(int progress) {
    }

    protected void start2ResultPage(int code) {
    }

    protected void adjustPreviewView(Size size, Point maxSize, int orientation) {
    }

    protected void startPreviewAnim() {
    }
}

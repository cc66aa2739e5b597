/*
 * Adds face tracking on top of the beauty preview: once an initial run of frames has been skipped,
 * each preview frame is pushed to a face detector and then handed to the parent for drawing.
 * setLicence initialises the detector as a background task and reports the outcome through
 * initResult. Detection results return through onFaceDetect, which reports each change in face
 * count as an entry, removal or low-quality event, grading the first face by size and quality
 * thresholds. Attaching to a window starts the camera, while detaching stops it, drops the
 * callback and releases the detector. enableBeauty runs the parent cwInit, without which the
 * parent drops frames undrawn.
 */
package cn.lansatec.libproject.camera.preview;

import android.content.Context;
import android.util.AttributeSet;

import cn.lansatec.FaceDetectListener;
import cn.lansatec.FaceDetectSdk;
import cn.lansatec.NativeErrorListener;
import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;
import cn.lansatec.util.LoggerUtil;
import cn.lansatec.util.ThreadManager;

import java.util.Locale;

public class FaceTrackPreview extends CwBeautyCameraView implements FaceDetectListener {

    private static final String TAG = "CwTrackPreview";
    /**
     * 开始人脸跟踪前跳过的帧数
     */
    private static final int DEFAULT_FRAME_SKIP = 10;
    /**
     * 最小人脸高度
     */
    private static final int MIN_FACE_HEIGHT = 160;
    /**
     * 默认的人脸质量分阈值
     */
    private static final float DEFAULT_QUALITY_SCORE = 0.75f;
    /**
     * A face whose clarity is below this is reported as FACE_QUALITY_TOO_LOW. It can be changed
     * with setClarityScore.
     */
    private static final float DEFAULT_CLARITY_SCORE = 0.88f;
    /**
     * 默认的人脸遮挡分阈值
     */
    private static final float DEFAULT_OCCLUSION_SCORE = 0.5f;

    /**
     * 含人脸回调的监听
     */
    private FaceTrackCallback faceTrackCallback;
    private FaceDetectSdk faceTracker;
    /**
     * 当前时刻的人脸数量，初始值为-1
     */
    private volatile int faceCount = -1;
    /**
     * 人脸检测上一时刻的状态码
     */
    private int lastFaceStatus;
    /**
     * The three thresholds start at the defaults and are read by dispatchFaceCount: confidence and
     * clarity must reach theirs, and occlusion must not exceed its own.
     */
    private float qualityScore = DEFAULT_QUALITY_SCORE;
    private float clarityScore = DEFAULT_CLARITY_SCORE;
    private float occlusionScore = DEFAULT_OCCLUSION_SCORE;
    /**
     * Values passed as faceEvent to faceCountChange.
     */
    public static final int FACE_ENTRY = 1;
    public static final int FACE_REMOVE = 2;
    public static final int FACE_QUALITY_TOO_LOW = 3;
    /**
     * 上一次人脸追踪时间
     */
    private long lastTrackTime;
    /**
     * 用于计算跳帧
     */
    private int skippedFrames;

    public FaceTrackPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 根据检测状态码分发人脸状态
     */
    private void dispatchTrackCode(int code, FaceDetectFrame frame) {
        long curr = System.currentTimeMillis();
        // Every non-zero code is dispatched at once and restarts the timer, and both branches
        // below do the same. A zero code becomes CwLiveCode.SUCCESS only after more than 2000 ms
        // since the last dispatch, e.g. zeros every 0.5 s yield one SUCCESS every 2.5 s.
        boolean unique = code != 0 && code != -7;
        if (unique) {
            lastTrackTime = curr;
            dispatchFaceStatus(code, frame);
        } else if (code == -7) {
            lastTrackTime = curr;
            dispatchFaceStatus(code, frame);
        } else if (curr - lastTrackTime > 2000) {//状态码为0且距上次超过2秒时分发618
            lastTrackTime = curr;
            dispatchFaceStatus(CwLiveCode.SUCCESS, frame);
        }
    }

    /**
     * 初始化人脸追踪
     */
    private void initTracker(final String licenseFilePath) {
        faceTracker = new FaceDetectSdk();
        faceTracker.setFaceListener(this);
        faceTracker.setErrorListener(new NativeErrorListener() {
            @Override
            public void onNativeErrorCallback(int moduleId, int errorCode, String tag, String error) {
                LoggerUtil.e("onNativeErrorCallback", String.format(Locale.CHINA,
                        "native error info: sdk type = %d,errorCode = %d," +
                                "jniMethodName = %s, algoMethodName = %s",
                        moduleId, errorCode, tag, error));
            }
        });
        // initResult is called from whichever thread runs the task queued by setLicence.
        boolean initSuccess = faceTracker.init(getContext(), licenseFilePath);
        // On failure initResult gets 20008 and the detector parameters are never set.
        if (!initSuccess) {
            if (faceTrackCallback != null) {
                faceTrackCallback.initResult(20008);
            }
            return;
        }
        // Starts the timer used by dispatchTrackCode only after a successful init.
        lastTrackTime = System.currentTimeMillis();
        faceTracker.setRunning(true);
        faceTracker.setParam("min_face", 96f);
        faceTracker.setParam("max_face", 350f);
        faceTracker.setParam("maxFaceNumPerImg", 5f);
        faceTracker.setParam("max_brightness", 0.9f);
        faceTracker.setParam("flow_thres", 0.5f);
        if (faceTrackCallback != null) {
            faceTrackCallback.initResult(0);

        }
    }

    /**
     * 人脸数量发生变化
     *
     * @param faces            人脸信息
     * @param faceCount        人脸数量
     * @param frame            检测帧
     */
    private void dispatchFaceCount(final FaceInfo[] faces, final int faceCount, FaceDetectFrame frame) {
        // Only a change in count is reported, and every branch below stores the new count, so a
        // face graded too low is not re-reported at the same count until the count changes or
        // refreshFace resets it.
        if (this.faceCount == faceCount) {
            return;
        }
        // No face array, a null first entry or a count of zero is reported as a removal with a
        // null face.
        if (faces == null || faces[0] == null || faceCount == 0) {
            this.faceCount = faceCount;
            faceTrackCallback.faceCountChange(null, this.faceCount, frame, FACE_REMOVE);
            return;
        }
        // Only the first face is graded, and its rectangle is stored in the frame before the
        // checks, so callbacks see it even for a low-quality face.
        FaceInfo face = faces[0];
        frame.setFaceRect(face.getRect());
        // For example, a face 150 pixels high fails the 160 minimum and is reported as too low
        // whatever its scores.
        if (face.getRect().getHeight() < MIN_FACE_HEIGHT
                || face.getQuality().getConfidence() < qualityScore
                || face.getQuality().getClarity() < clarityScore
                || face.getQuality().getOcclusion() > occlusionScore) {
            this.faceCount = faceCount;
            faceTrackCallback.faceCountChange(face, this.faceCount, frame, FACE_QUALITY_TOO_LOW);
            return;
        }
        final int preFaceCount = this.faceCount;
        this.faceCount = faceCount;
        // The starting value of -1 counts as lower, e.g. -1 to 1 gives FACE_ENTRY, while 2 to 1
        // gives FACE_REMOVE with the remaining first face.
        if (this.faceCount >= preFaceCount) {
            faceTrackCallback.faceCountChange(face, this.faceCount, frame, FACE_ENTRY);
        } else {
            faceTrackCallback.faceCountChange(face, this.faceCount, frame, FACE_REMOVE);
        }
    }

    /**
     * 人脸状态发生变化
     *
     * @param errCode
     * @param frame
     */
    private void dispatchFaceStatus(int errCode, FaceDetectFrame frame) {
        // Repeats of the previous status and code 1 are dropped; lastFaceStatus starts at 0.
        if (lastFaceStatus == errCode || errCode == 1) {
            return;
        }
        lastFaceStatus = errCode;
        faceTrackCallback.faceStatus(errCode, frame);
    }

    @Override
    protected void handlePreviewFrame(byte[] data, int width, int height,
                                      int format, int angle, int mirror) {
        if (faceTracker != null) {
            // The first ten frames that arrive while a detector exists are neither tracked nor
            // drawn, and the counter is never reset, so this skip happens once per view.
            if (skippedFrames < DEFAULT_FRAME_SKIP) {
                skippedFrames++;
                return;
            }
            FaceDetectFrame frame = new FaceDetectFrame(data, data.length,
                    width, height, mirror, format, angle,
                    2, 8, 5);
            faceTracker.pushFrame(frame);
        }
        // Frames reach the parent directly when no detector exists, or after being pushed to it.
        super.handlePreviewFrame(data, width, height, format, angle, mirror);
    }


    public void enableBeauty(String licence) {
        super.cwInit(licence);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The camera stops before the callback is cleared and the detector released.
        stop();
        setFaceTrackCallback(null);
        release();

    }

    @Override
    public void onFaceDetect(int toNextStage, int errorCode, int faceNum, FaceInfo[] faces,
                             FaceDetectFrame frame) {
        // toNextStage and errorCode are ignored; only the face count and faces are used.
        if (faceTrackCallback == null) {
            return;
        }
        dispatchFaceCount(faces, faceNum, frame);
    }

    /**
     * 重置
     */
    public void refreshFace() {
        // -1 matches no reported count, so the next detection result is dispatched even if the
        // count has not changed.
        this.faceCount = -1;
    }

    public void release() {
        if (faceTracker != null) {
            // A result arriving during shutdown finds no callback and is ignored by onFaceDetect.
            setFaceTrackCallback(null);
            faceTracker.setRunning(false);
            faceTracker.release();
            faceTracker = null;
        }
    }

    public void setClarityScore(float score) {
        clarityScore = score;
    }

    /**
     * 设置人脸跟踪回调
     */
    public void setFaceTrackCallback(FaceTrackCallback faceTrackCallback) {
        this.faceTrackCallback = faceTrackCallback;
    }

    /**
     * 设置授权文件路径，开启人脸检测
     */
    public boolean setLicence(final String licenseFilePath) {
        // Returns true at once; the real outcome arrives later through initResult and is lost if
        // no callback is set by the time init finishes.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                initTracker(licenseFilePath);
            }
        });

        return true;
    }

    public void setOcclusionScore(float score) {
        this.occlusionScore = score;
    }

    public void setQualityScore(float score) {
        this.qualityScore = score;
    }

    public interface FaceTrackCallback {

        void faceCountChange(FaceInfo faceInfo, int faceCount,
                             FaceDetectFrame frame, int faceEvent);

        void initResult(int code);

        /**
         * Reached only through dispatchFaceStatus, which passes on each new status code except
         * code 1.
         */
        @Deprecated
        void faceStatus(int errCode, FaceDetectFrame frame);

    }
}

/*
 * Wraps a native face detection and liveness engine. init copies the model folder, creates the
 * engine handle from five model files and starts a background detection thread. Callers then call
 * setRunning(true) and feed frames through pushFrame into a priority queue. The thread takes the
 * queue's head, runs detectFace on it and clears whatever queued meanwhile, so frames arriving
 * during a detection are dropped. Frames detected by the loop have their results and native
 * failures delivered on the detection thread, to the FaceDetectListener and to the
 * NativeErrorListener with source id 1. The other methods are direct native calls guarded by a
 * zero-handle check, and release stops the thread before destroying the handle.
 */
package cn.lansatec;

import android.content.Context;
import android.text.TextUtils;

import lansatec.live.api.FaceLiveApi;
import lansatec.live.define.CwFaceErrcode;
import lansatec.live.define.CwImageAngle;
import lansatec.live.define.CwImageFormat;
import lansatec.live.define.CwImageMirror;

import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;
import cn.lansatec.sdk.entity.live.FaceLivingImg;
import cn.lansatec.util.LoggerUtil;
import cn.lansatec.util.assets.AssetsUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.PriorityBlockingQueue;

public class FaceDetectSdk {
    private static final String TAG = "FaceDetectSdk";

    public static final int STATE_IDLE = 0x00;
    public static final int STATE_ACTIVE = 0x01;
    /**
     * Asset folder copied into the files directory; the five model paths below are resolved under
     * that same directory, so they must stay inside this folder.
     */
    private static final String MODEL_DIR_NAME = "live_models_7_0_5_20210702";

    private static final String DETECTOR_MODEL_PATH = MODEL_DIR_NAME + File.separator + "faceDetector3_27_dpn";
    private static final String QUALITY_MODEL_PATH = MODEL_DIR_NAME + File.separator + "faceanalyze_20210118_quality63.dpn";
    private static final String LIVENESS_MODEL_PATH = MODEL_DIR_NAME + File.separator + "liveness210414_attack119.dpn";

    private static final String KEYPOINT_DETECT_MODEL_PATH = MODEL_DIR_NAME + File.separator + "keypt_detect_model_sdm_9pts.bin";
    private static final String KEYPOINT_TRACK_MODEL_PATH = MODEL_DIR_NAME + File.separator + "keypt_track_model_sdm_9pts.bin";

    /**
     * Engine handle from createHandle; 0 before init and after release. The detection loop reads
     * this field on every frame.
     */
    private long handle;

    /**
     * Volatile because the detection thread polls it while other threads call setRunning.
     * pushFrame also drops frames while it is false.
     */
    private volatile boolean running;
    /**
     * No comparator is given, so frames are ordered by FaceDetectFrame's natural ordering. That
     * type must be Comparable, or put throws ClassCastException.
     */
    private final PriorityBlockingQueue<FaceDetectFrame> frameQueue =
            new PriorityBlockingQueue<>();
    private Thread detectThread;

    private FaceDetectListener faceListener;
    private NativeErrorListener errorListener;

    /**
     * Counters for the once-per-second rate log. A startTime of 0 means counting has not begun;
     * the first accepted frame sets it.
     */
    private long startTime;
    private int framesPushed;
    private int framesDetected;

    private void dispatchFaceDetect(int result, int error, int faceNum,
                                    FaceInfo[] faceInfos, FaceDetectFrame faceDetectFrame) {
        if (null != faceListener) {
            faceListener.onFaceDetect(result, error, faceNum, faceInfos, faceDetectFrame);
        }
    }

    private void dispatchNativeError(int error, String name, String detail) {
        if (null != errorListener) {
            errorListener.onNativeErrorCallback(1, error, name, detail);
        }
    }

    /**
     * Validates the input, runs one native detect-and-track step, reports the outcome to the face
     * listener and returns the native error code. Early exits return 20009 for a zero handle,
     * 20000 for null data and 20001 for a size mismatch; those call the error listener but not the
     * face listener. It takes the handle explicitly, so it can be called directly as well as from
     * the loop.
     */
    public int detectFace(long engineHandle, byte[] imgData, long timestamp,
                          int imgWidth, int imgHeight, int imgFormat, int imgOrientation,
                          int flipAxis, int operation, int maxStage, int maxFace) {
        int result = 0;
        String funcName = "cwFaceDetect";
        if (0 == engineHandle) {
            result = 20009;
            dispatchNativeError(result, funcName, "NULL");
            return result;
        } else if (imgData == null) {
            result = 20000;
            dispatchNativeError(result, funcName, "NULL");
            return result;
        } else {
            boolean validImage = false;
            int length = imgData.length;
            // Checks the buffer length against the format's bytes per pixel. For a 640 by 480
            // frame, GRAY8 needs 307200 bytes, BGR888 921600, BGRA8888 1228800, and the three
            // 4:2:0 formats 460800 (width * height * 3 / 2).
            switch (imgFormat) {
                case CwImageFormat.CW_IMG_GRAY8:
                    if (length == imgWidth * imgHeight) {
                        validImage = true;
                    }
                    break;
                case CwImageFormat.CW_IMG_BGR888:
                    if (length == imgWidth * imgHeight * 3) {
                        validImage = true;
                    }
                    break;
                case CwImageFormat.CW_IMG_BGRA8888:
                    if (length == imgWidth * imgHeight * 4) {
                        validImage = true;
                    }
                    break;
                case CwImageFormat.CW_IMG_YUV420P:
                case CwImageFormat.CW_IMG_NV12:
                case CwImageFormat.CW_IMG_NV21:
                    if (length == imgWidth * imgHeight * 3 / 2) {
                        validImage = true;
                    }
                    break;
                default:
                    // other formats are passed on without a size check
                    validImage = true;
            }
            if (!validImage) {
                result = 20001;
                dispatchNativeError(result, funcName, "NULL");
                return result;
            }
        }
        FrameInput input = new FrameInput();
        input.format = new CwImageFormat(imgFormat);
        input.mirror = new CwImageMirror(flipAxis);
        input.angle = new CwImageAngle(imgOrientation);
        input.width = imgWidth;
        input.height = imgHeight;
        input.data = imgData;
        input.length = imgData.length;
        input.flags = 0;
        input.stage = maxStage;
        input.timestamp = timestamp;
        // The native call fills at most maxFace entries. Only the first detectFaceNum of them are
        // read below.
        FaceResult[] faces = new FaceResult[maxFace];
        FaceCount detectFaceNum = new FaceCount(0);
        FaceCount toNextStage = new FaceCount(0);
        CwFaceErrcode errcode = FaceLiveApi.getInstance().detectTrack(engineHandle, input, faces, maxFace,
                detectFaceNum, toNextStage, operation);
        LoggerUtil.i("cm_cwFaceDetectTrack", "face=" + detectFaceNum.value + " err=" + errcode.getValue() + " to_next_stage = " + toNextStage.value);
        FaceInfo info[] = null;
        // info stays null when no face was found, so the listener gets null rather than an empty
        // array.
        if (detectFaceNum.getValue() > 0) {
            info = new FaceInfo[detectFaceNum.getValue()];
            for (int i = 0; i < detectFaceNum.getValue(); i++) {
                info[i] = new FaceInfo(faces[i]);
            }
        }
        // Built from this call's arguments; the timestamp is not among them.
        FaceDetectFrame faceDetectFrame = new FaceDetectFrame(imgData,
                imgData.length, imgWidth, imgHeight, flipAxis, imgFormat,
                imgOrientation, operation,
                maxStage, maxFace);
        // The first listener argument is the toNextStage count, not the face count.
        dispatchFaceDetect(toNextStage.getValue(), errcode.getValue(), detectFaceNum.getValue(),
                info, faceDetectFrame);
        return errcode.getValue();
    }

    /**
     * Returns 0 on success, -1 with no handle or a null native result, and otherwise the native
     * code. Every failure is also reported.
     */
    public int setParam(String name, float param) {
        String funcName = "cwSetParams";
        if (0 == handle) {
            dispatchNativeError(20009, funcName, "NULL");
            return -1;
        }
        CwFaceErrcode errcode = FaceLiveApi.getInstance().setParam(handle, name, new FloatParam(param));
        if (errcode != null && errcode.getValue() == 0)
            return 0;
        dispatchNativeError(errcode == null ? -1 : errcode.getValue(),
                funcName, "cwSetParam");
        return errcode == null ? -1 : errcode.getValue();
    }

    /**
     * Returns null after reporting 20009 when uninitialized. Otherwise it returns the native
     * result unchecked, with outScreen as the native call left it.
     */
    public CwFaceErrcode screenCheck(List<FrameInput> frames, ScreenResult outScreen) {
        String funcName = "cwScreenCheck";
        if (0 == handle) {
            dispatchNativeError(20009, funcName, "");
            return null;
        }
        return FaceLiveApi.getInstance().screenCheck(handle, frames, outScreen);
    }

    /**
     * Fetches the stored live image at imgIndex. Returns null for no handle and for a nonzero
     * native code, both reported, and also for a success that produced no image data, which is not
     * reported.
     */
    public FaceLivingImg getLivingImage(int imgIndex) {
        int resultCode = 0;
        String funcName = "cwFaceDetect", detailName = "NULL";
        if (0 == handle) {
            resultCode = 20009;
            dispatchNativeError(resultCode, funcName, detailName);
            return null;
        } else {
            funcName = "cwGetLivingImageSample";
            DetectFrame detectFrame = new DetectFrame();
            CwFaceErrcode errcode = FaceLiveApi.getInstance().getLivingImageSample(handle, imgIndex, detectFrame);
            if (errcode.getValue() == 0) {
                if (detectFrame.imageData == null)
                    return null;
                return new FaceLivingImg(detectFrame);
            } else {
                resultCode = errcode.getValue();
                dispatchNativeError(resultCode, funcName, detailName);
                return null;
            }
        }
    }

    /**
     * Returns a boxed Float so that null can signal failure; a stored value of 0 comes back as
     * 0.0, not null.
     */
    public Float getParam(String name) {
        int resultCode = 0;
        String funcName = "cwGetParams", detailName = "NULL";
        if (0 == handle) {
            resultCode = 20009;
            dispatchNativeError(resultCode, funcName, detailName);
            return null;
        }
        FloatParam flt = new FloatParam();
        CwFaceErrcode errcode = FaceLiveApi.getInstance().getParam(handle, name, flt);
        if (errcode != null && errcode.getValue() == 0)
            return flt.getValue();
        resultCode = errcode == null ? -1 : errcode.getValue();
        detailName = "cwGetParam";
        dispatchNativeError(resultCode, funcName, detailName);
        return null;
    }


    public String getVersion() {
        String funcName = "cwGetVersion";
        if (0 == handle) {
            dispatchNativeError(20009, funcName, "");
            return null;
        }
        return FaceLiveApi.getInstance().getVersion(handle);
    }

    /**
     * Returns an empty string, not null, when uninitialized.
     */
    public String getBackendInfo(CwFaceErrcode errcode) {
        String funcName = "cwInfoToTheBackend";
        if (0 == handle) {
            dispatchNativeError(20009, funcName, "");
            return "";
        }
        return FaceLiveApi.getInstance().infoToTheBackend(handle, errcode);
    }

    public void setFaceListener(FaceDetectListener detectListener) {
        this.faceListener = detectListener;
    }

    public void setErrorListener(NativeErrorListener errorListener) {
        this.errorListener = errorListener;
    }


    /**
     * Frames are queued only while running and once init has created the thread; otherwise the
     * frame is dropped and the queue is cleared too. The first accepted frame opens the one-second
     * rate window.
     */
    public void pushFrame(FaceDetectFrame frame) {
        if (!running || detectThread == null || frame == null) {
            frameQueue.clear();
            return;
        }
        if (0 == startTime) {
            startTime = System.currentTimeMillis();
        }
        framesPushed++;
        // The queue is unbounded, so put never blocks the caller.
        frameQueue.put(frame);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }


    /**
     * Body of the thread started by init. It ends when interrupted, either through the flag
     * checked at the top or through take being interrupted while waiting. While running is false
     * it loops without taking frames.
     */
    private class DetectLoop implements Runnable {
        @Override
        public void run() {
            Thread self = Thread.currentThread();
            while (!self.isInterrupted()) {
                if (!running) {
                    continue;
                }
                FaceDetectFrame frame;
                try {
                    frame = frameQueue.take();
                    // Reads the current handle field rather than one captured at start, so release
                    // must stop this thread before zeroing the handle, which it does by joining.
                    detectFace(handle, frame.getData(), frame.getTimestamp(),
                            frame.getWidth(), frame.getHeight(), frame.getFormat(), frame.getAngle(),
                            frame.getMirror(), frame.getOps(), frame.getStage(), frame.getMaxFaceNum());
                    framesDetected++;
                    // Once more than a second has passed since startTime, logs pushed against
                    // detected counts and restarts the window. For example, 30 pushed and 12
                    // detected means about 18 frames were dropped by the clear below.
                    if (System.currentTimeMillis() - startTime > 1000) {
                        LoggerUtil.i(TAG, String.format(Locale.CHINA, "每秒推帧率：%d，每秒检测帧率：%d",
                                framesPushed, framesDetected));
                        startTime = System.currentTimeMillis();
                        framesPushed = 0;
                        framesDetected = 0;
                    }
                    // Dropping frames that arrived during detection keeps the loop on fresh input
                    // instead of a growing backlog.
                    frameQueue.clear();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }


    /**
     * Any existing handle is released first, which also stops the old thread and clears both
     * listeners. The error code is checked along with the handle, so a nonzero code fails without
     * starting the thread even if a handle came back; the field keeps that handle.
     */
    public boolean init(Context context, String secret) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator;
        //拷贝模型到本地
        AssetsUtil.copyAsset(context, MODEL_DIR_NAME, path);
        if (0 != handle) {
            release();
        }
        String detectModel = path + DETECTOR_MODEL_PATH;
        String qualityModel = path + QUALITY_MODEL_PATH;
        String livenessModel = path + LIVENESS_MODEL_PATH;
        String keypointDetectModel = path + KEYPOINT_DETECT_MODEL_PATH;
        String keypointTrackModel = path + KEYPOINT_TRACK_MODEL_PATH;
        CwFaceErrcode errorCode = new CwFaceErrcode();
        handle = FaceLiveApi.getInstance().createHandle(errorCode, 0, secret, detectModel,
                keypointDetectModel, keypointTrackModel,
                qualityModel, livenessModel);
        LoggerUtil.w("cm_init", 0 != handle ? "success" :
                String.format("cwErrCode(%d)", errorCode.getValue()));
        if (0 == handle || errorCode.getValue() != 0) {
            dispatchNativeError(errorCode.getValue(), "cwCreateHandle",
                    "cwCreateDetector");
            return false;
        }
        // A new thread starts on each successful init. running stays false until setRunning(true),
        // so frames pushed before then are dropped.
        detectThread = new Thread(new DetectLoop(), "cwFaceDetect");
        detectThread.start();
        return true;
    }

    /**
     * Clears running, interrupts the thread and waits for it to end before the handle is destroyed,
     * so no detection is still using the handle. Both listeners are removed, so errors from later
     * calls go unreported until new ones are set.
     */
    public boolean release() {
        setRunning(false);
        if (null != detectThread) {
            detectThread.interrupt();
            // Skips the join when release runs on the detection thread itself, for example from a
            // listener callback, where joining would wait forever.
            if (detectThread != Thread.currentThread()) {
                try {
                    detectThread.join();
                } catch (InterruptedException e) {
                    // Restores the caller's interrupt status after an interrupted join.
                    Thread.currentThread().interrupt();
                }
            }
        }
        String funcName = "cwDestroyHandle";
        if (0 == handle) {
            dispatchNativeError(20009, funcName, "NULL");
            return false;
        }
        FaceLiveApi.getInstance().destroyHandle(handle);
        handle = 0;
        setFaceListener(null);
        setErrorListener(null);
        return true;
    }


    /**
     * Creates the log directory when a path is given; a null or empty path skips that and is
     * passed to the native logger as is. Returns false if the directory cannot be created or there
     * is no handle.
     */
    public boolean enableLog(String logPath) {
        if (!TextUtils.isEmpty(logPath)) {
            File file = new File(logPath);
            if (!file.exists() && !file.mkdirs()) {
                return false;
            }
        }
        String funcName = "cwSetLog";
        if (0 == handle) {
            dispatchNativeError(20009, funcName, "");
            return false;
        }
        FaceLiveApi.getInstance().setLog(handle, true, logPath, true);
        return true;
    }


    public boolean resetLivenessTarget() {
        String funcName = "cwResetLivenessTarget";
        if (0 == handle) {
            dispatchNativeError(20009, funcName, "");
            return false;
        }
        FaceLiveApi.getInstance().resetLivenessTarget(handle);
        return true;
    }

    public boolean verifyBestFace() {
        String funcName = "cwVerifyBestFace";
        if (0 == handle) {
            dispatchNativeError(20009, funcName, "");
            return false;
        }
        FloatParam param = new FloatParam();
        // Only the return code is used; the value written into param is discarded.
        int ret = FaceLiveApi.getInstance().verifyBestFace(handle, param);
        return ret == 0;
    }

}

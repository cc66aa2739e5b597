// Stand-in for the vendor's native face-liveness engine (not available). It cannot tell the vendor's licence from a made-up one, so it refuses every licence; with no handle, every other call answers as the engine does for an invalid one.
package lansatec.live.api;

import cn.lansatec.DetectFrame;
import cn.lansatec.FaceCount;
import cn.lansatec.FaceResult;
import cn.lansatec.FloatParam;
import cn.lansatec.FrameInput;
import cn.lansatec.ScreenResult;

import java.util.List;

import lansatec.live.define.CwFaceErrcode;

public class FaceLiveApi {
    /** The engine's code for a handle it did not create (FaceDetectSdk uses the same). */
    private static final int ERR_HANDLE = 20009;
    private static final FaceLiveApi INSTANCE = new FaceLiveApi();

    public static FaceLiveApi getInstance() {
        return INSTANCE;
    }

    public long createHandle(CwFaceErrcode err, int mode, String secret, String detectModel, String kpDetectModel,
                             String kpTrackModel, String qualityModel, String livenessModel) {
        err.value = CwFaceErrcode.CW_FACE_ERR_LICENCE;
        return 0;
    }

    public void destroyHandle(long handle) {
    }

    public String getVersion(long handle) {
        return "";
    }

    public CwFaceErrcode setParam(long handle, String name, FloatParam value) {
        return new CwFaceErrcode(ERR_HANDLE);
    }

    public CwFaceErrcode getParam(long handle, String name, FloatParam out) {
        return new CwFaceErrcode(ERR_HANDLE);
    }

    public void setLog(long handle, boolean enable, String path, boolean toFile) {
    }

    public void resetLivenessTarget(long handle) {
    }

    public CwFaceErrcode detectTrack(long handle, FrameInput in, FaceResult[] out, int maxFace, FaceCount faceNum,
                                     FaceCount toNextStage, int operation) {
        return new CwFaceErrcode(ERR_HANDLE);
    }

    public CwFaceErrcode getLivingImageSample(long handle, int index, DetectFrame out) {
        return new CwFaceErrcode(ERR_HANDLE);
    }

    public int verifyBestFace(long handle, FloatParam out) {
        return ERR_HANDLE;
    }

    public String infoToTheBackend(long handle, CwFaceErrcode errcode) {
        return "";
    }

    public CwFaceErrcode screenCheck(long handle, List<FrameInput> frames, ScreenResult out) {
        return new CwFaceErrcode(ERR_HANDLE);
    }
}

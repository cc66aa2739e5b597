package cn.lansatec;

import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;

/**
 * Reports the stage progress, the engine's error code, the face count, the detected faces and the
 * frame itself.
 */
public interface FaceDetectListener{
    void onFaceDetect(int toNextStage, int errorCode, int faceNum, FaceInfo[] faces, FaceDetectFrame frame);
}

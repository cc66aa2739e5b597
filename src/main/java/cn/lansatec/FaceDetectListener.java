package cn.lansatec;

import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;

/**
 * Reports the detection value, frame size, detected faces and the frame itself.
 */
public interface FaceDetectListener{
    void onFaceDetect(int val, int w, int h, FaceInfo[] faces, FaceDetectFrame frame);
}

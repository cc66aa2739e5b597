/*
 * Liveness outcomes: success carries a LiveInfo, while fail and cancel each carry an int code.
 */
package cn.lansatec.libproject.callback;

import cn.lansatec.libproject.entity.LiveInfo;

/**
 * 活体检测结果回调，结果码见 CwLiveCode
 */
public interface FrontDetectCallback {

    void onLivenessSuccess(LiveInfo liveInfo);

    void onLivenessFail(int errorCode);

    void onLivenessCancel(int errorCode);
}

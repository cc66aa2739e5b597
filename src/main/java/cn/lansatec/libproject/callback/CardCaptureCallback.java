/*
 * OcrActivity reports at most one of these, on the UI thread, before closing; paths may be empty.
 */
package cn.lansatec.libproject.callback;

import cn.lansatec.sdk.entity.ocr.CardInfo;

/**
 * 拍照截卡过程的回调：取消、失败（错误码）、截卡成功（卡片与保存路径）
 */
public interface CardCaptureCallback {

    void onCaptureCancel();

    void onCaptureFail(int errorCode);

    void onCardCaptureCallback(CardInfo card, String recogImgPath);
}

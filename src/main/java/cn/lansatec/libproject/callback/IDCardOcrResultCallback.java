/*
 * OcrActivity calls this on the UI thread; an empty path means no image was saved.
 */
package cn.lansatec.libproject.callback;

import cn.lansatec.sdk.entity.ocr.IdCardInfo;

/**
 * 身份证离线识别完成的回调
 */
public interface IDCardOcrResultCallback {

    void onIDCardOcrDetFinished(IdCardInfo idCardInfo, String recogImgPath);
}

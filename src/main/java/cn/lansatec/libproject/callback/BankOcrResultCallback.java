/*
 * OcrActivity calls this on the UI thread; the path is empty when nothing was saved.
 */
package cn.lansatec.libproject.callback;

import cn.lansatec.sdk.entity.ocr.BankCardInfo;

/**
 * 银行卡离线识别完成的回调
 */
public interface BankOcrResultCallback {

    void onBankOcrDetFinished(BankCardInfo bankCardInfo, String recogImgPath);
}

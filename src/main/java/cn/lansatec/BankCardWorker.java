/*
 * Recognizes bank-card text from a card image that detection has already produced. process stops
 * with null when the card is null or the handle is 0, calls the optional PrepareListener, and then
 * passes the image, its size and the orientation to the bank-card recognizer singleton, which
 * fills a BankCardInfo2. The result is returned only when the engine reports 0 and bank name, card
 * name, card type and card number are all non-empty. The listener fires only if setCallback ran
 * before process.
 */
package cn.lansatec;

import android.text.TextUtils;

import lansatec.ocr.api.BankCardRecognizer;
import cn.lansatec.util.Logs;

/**
 * 银行卡信息识别任务
 * 
 */
public class BankCardWorker implements CardWorker {

    final String tag = BankCardWorker.class.getSimpleName();
    PrepareListener callback = null;

    @Override
    public RecogResult process(long handle, CardResult card, int orientation) {
        if (card == null) {
            Logs.W("doWork", "失败：检测未通过");
            return null;
        }
        // The raw long is wrapped so that the zero check and the native call use the same handle
        // object; a value of 0 stops here before any native call.
        CardHandle hHandle = new CardHandle();
        hHandle.setHandle(handle);
        if (hHandle.getHandle() == 0) {
            Logs.E(tag, "failed：没有句柄");
            return null;
        }
        // Fires after the cheap checks and just before the engine call, so the listener hears only
        // about attempts that reach the engine.
        if (callback != null) {
            callback.onPrepare();
        }
        BankCardInfo2 bankCardResult = new BankCardInfo2();
        /* 调SDK,识别银行卡信息 */
        int nRet = BankCardRecognizer.getInstance().recognizeBankCard(hHandle, card.getImage(), card.getImageWidth(), card.getImageHeight(), orientation, bankCardResult);
        // 调用识别方法
        if (nRet != 0) {
            Logs.W("doWork", "失败：银行卡信息识别");
            return null;
        }
        // 检查所有字段完整性
        String bankName = bankCardResult.bankName;
        String cardName = bankCardResult.cardName;
        String cardType = bankCardResult.cardType;
        String cardNum = bankCardResult.cardNum;
        // The validity dates are also filled by the recognizer but are not required here. For
        // example, a card with an empty card number fails even when the engine returned 0.
        boolean valid = !TextUtils.isEmpty(bankName) && !TextUtils.isEmpty(cardName) && !TextUtils.isEmpty(cardType) && !TextUtils.isEmpty(cardNum);
        if (!valid) {
            Logs.W("doWork", "失败：字段信息不完整");
            return null;
        }
        return bankCardResult;
    }

    
    @Override
    public void setCallback(PrepareListener callback) {
        this.callback = callback;
    }
}

/*
 * Wraps a BankCardInfo2 with a result code and a separate JPEG image of the card. Each text getter
 * reads a field of the wrapped object directly.
 */
package cn.lansatec.sdk.entity.ocr;

import cn.lansatec.BankCardInfo2;

/**
 * 银行卡识别结果：卡号、银行名、卡名、卡类型及卡片图像（JPEG）
 */
public class BankCardInfo {
    private final BankCardInfo2 info;
    private final int ret;
    private final byte[] jpgData;

    public BankCardInfo(BankCardInfo2 info, int ret, byte[] jpgData) {
        this.info = info;
        this.ret = ret;
        this.jpgData = jpgData;
    }

    /**
     * Every text getter dereferences info, so a null info fails when a getter is called, not when
     * the object is built.
     */
    public String getCardNumber() {
        return info.cardNum;
    }

    public String getBankName() {
        return info.bankName;
    }

    public String getCardName() {
        return info.cardName;
    }

    public String getCardType() {
        return info.cardType;
    }

    public byte[] getJpgData() {
        return jpgData;
    }
}

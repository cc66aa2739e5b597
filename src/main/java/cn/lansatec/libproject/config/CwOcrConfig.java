/*
 * Holds the settings for one card recognition session. Fluent setters each store one value and
 * return this, so they can be chained. startActivty publishes the object to Builder and then opens
 * OcrActivity. The getters expose the stored values to whatever code reads the config later.
 */
package cn.lansatec.libproject.config;

import android.content.Context;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.OcrActivity;
import cn.lansatec.libproject.callback.BankOcrResultCallback;
import cn.lansatec.libproject.callback.CardCaptureCallback;
import cn.lansatec.libproject.callback.IDCardOcrResultCallback;

/**
 * 卡片识别（OCR）配置，链式设置后用 startActivty 打开识别页面
 */
public class CwOcrConfig {

    /**
     * Stays an empty string until licence() is called.
     */
    private String licence = "";
    /** 0 身份证人像面，1 身份证国徽面，2 银行卡 */
    private int cardType = 0;
    /** 在线识别：只截卡并回调卡片图像，由调用方上传识别 */
    private boolean onlineRecog = false;
    /** 是否开启逆方向识别功能 */
    private boolean autoRotate = false;
    /** 卡片质量分数达到该值时立即识别，低于该值时从连续几帧中选取 */
    private float captureScorce = 0.7f;
    /** 识别图片的保存目录，为空不保存 */
    private String saveRecogImage = "";
    /** 未通过的帧的保存目录，为空不保存 */
    private String saveDebugImage = "";
    /**
     * Each callback stays null unless its setter is called.
     */
    private CardCaptureCallback cardCaptureCallback;
    private IDCardOcrResultCallback idCardOcrResultCallback;
    private BankOcrResultCallback bankOcrResultCallback;

    /**
     * Every setter stores its argument as is and returns this, so calls can be chained in any
     * order.
     */
    public CwOcrConfig licence(String licence) {
        this.licence = licence;
        return this;
    }

    /**
     * There is no range check: values other than 0 to 2 are stored as given.
     */
    public CwOcrConfig cardType(int cardType) {
        this.cardType = cardType;
        return this;
    }

    public CwOcrConfig onlineRecog(boolean onlineRecog) {
        this.onlineRecog = onlineRecog;
        return this;
    }

    public CwOcrConfig autoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
        return this;
    }

    /**
     * Stored unchecked, so values outside 0 to 1 are accepted.
     */
    public CwOcrConfig captureScorce(float captureScorce) {
        this.captureScorce = captureScorce;
        return this;
    }

    /**
     * Passing null replaces the empty-string default with null.
     */
    public CwOcrConfig saveRecogImage(String saveRecogImage) {
        this.saveRecogImage = saveRecogImage;
        return this;
    }

    public CwOcrConfig saveDebugImage(String saveDebugImage) {
        this.saveDebugImage = saveDebugImage;
        return this;
    }

    public CwOcrConfig cardCaptureCallback(CardCaptureCallback cardCaptureCallback) {
        this.cardCaptureCallback = cardCaptureCallback;
        return this;
    }

    public CwOcrConfig idCardOcrResultCallback(IDCardOcrResultCallback idCardOcrResultCallback) {
        this.idCardOcrResultCallback = idCardOcrResultCallback;
        return this;
    }

    public CwOcrConfig bankOcrResultCallback(BankOcrResultCallback bankOcrResultCallback) {
        this.bankOcrResultCallback = bankOcrResultCallback;
        return this;
    }

    /**
     * 把本配置交给 Builder（识别页面从那里读取）并打开识别页面
     */
    public void startActivty(Context context) {
        // Must come before opening the page, so the page can find this object when it starts.
        Builder.setCwOcrConfig(this);
        Builder.startActivity(context, OcrActivity.class);
    }

    public String getLicence() {
        return licence;
    }

    public int getCardType() {
        return cardType;
    }

    public boolean isOnlineRecog() {
        return onlineRecog;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public float getCaptureScorce() {
        return captureScorce;
    }

    public String getSaveRecogImage() {
        return saveRecogImage;
    }

    public String getSaveDebugImage() {
        return saveDebugImage;
    }

    public CardCaptureCallback getCardCaptureCallback() {
        return cardCaptureCallback;
    }

    public IDCardOcrResultCallback getIdCardOcrResultCallback() {
        return idCardOcrResultCallback;
    }

    public BankOcrResultCallback getBankOcrResultCallback() {
        return bankOcrResultCallback;
    }
}

/*
 * Wraps a native ID-card recognizer behind one long handle. init copies the model assets, creates
 * the recognizer and stores its handle. recognizeIdCard reads a captured CardInfo through that
 * handle, and release destroys it and zeroes the field. Zero-handle calls are reported to the
 * optional NativeErrorListener with source id 3.
 */
package cn.lansatec;

import android.content.Context;

import lansatec.ocr.api.IdCardRecognizer;

import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;
import cn.lansatec.util.assets.AssetsUtil;

import java.io.File;

public class IdCardSdk {
    private static final String MODEL_DIR = "id_card_models";

    /**
     * Native handle; 0 until init succeeds and again after release.
     */
    private long handle;

    private static final int ERR_INVALID = -1;
    private NativeErrorListener errorListener;

    private void dispatchNativeError(int error, String name, String detail) {
        if (null != errorListener) {
            errorListener.onNativeErrorCallback(3, error, name, detail);
        }
    }

    /**
     * Returns null when uninitialized (reported) or when native recognition returns nonzero (not
     * reported), so the failure code does not reach the caller. The card type is reduced to a
     * flag: 0 stays 0 and any other type becomes 1.
     */
    public IdCardInfo recognizeIdCard(CardInfo cardInfo) {
        String funcName = "cwRecogBacnkCard";
        if (0 == handle) {
            dispatchNativeError(ERR_INVALID, funcName, "NULL");
            return null;
        }
        CardHandle hHandle = new CardHandle();
        hHandle.setHandle(handle);
        IdCardInfo2 outInfo = new IdCardInfo2();
        int ret = IdCardRecognizer.getInstance().recognizeIdCard(hHandle, cardInfo.getCardData(), cardInfo.getCardWidth(),
                cardInfo.getCardHeight(), 1, cardInfo.getCardType() == 0 ? 0 : 1, outInfo);
        if (ret == 0) {
            IdCardInfo info = new IdCardInfo(outInfo, ret);
            return info;
        }
        return null;
    }


    /**
     * Returns an empty string on a failed read and does not need init.
     */
    public String getVersion() {
        StringBuilder builder = new StringBuilder();
        int ret = IdCardRecognizer.getInstance().readVersion(builder);
        return ret == 0 ? builder.toString() : "";
    }


    public void setErrorListener(NativeErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Calling init again releases the old handle, which clears the error listener, so set it again
     * after init to keep getting reports. A zero code with a zero handle returns false unreported.
     */
    public boolean init(Context context, String secret) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator;
        //拷贝模型到本地
        AssetsUtil.copyAsset(context, MODEL_DIR, path);
        if (0 != handle) {
            release();
        }
        CardHandle hHandle = new CardHandle();
        int ret = IdCardRecognizer.getInstance().initialize(hHandle, path + MODEL_DIR, secret);
        if (ret != 0) {
            dispatchNativeError(ret, "cwCreateHandle", "createIdCardRecog");
            return false;
        }
        handle = hHandle.getHandle();
        if (0 == handle)
            return false;
        return true;
    }


    /**
     * The handle is zeroed and the listener cleared even if the native release fails; only the
     * return value shows that failure.
     */
    public boolean release() {
        if (0 == handle) {
            dispatchNativeError(ERR_INVALID, "cwDestroyHandle", "NULL");
            return false;
        }
        CardHandle hHandle = new CardHandle();
        hHandle.setHandle(handle);
        int ret = IdCardRecognizer.getInstance().release(hHandle);
        boolean success = ret == 0;
        handle = 0;
        setErrorListener(null);
        return success;
    }

    public final long getHandle() {
        return handle;
    }

}

/*
 * Wraps a native bank-card recognizer behind one long handle. init copies the model assets,
 * creates the recognizer and stores its handle. recognizeBankCard runs a captured card image
 * through that handle, and release destroys it. Calls check the handle for zero and report
 * failures to the optional NativeErrorListener instead of throwing.
 */
package cn.lansatec;

import android.content.Context;

import lansatec.ocr.api.BankCardRecognizer;

import cn.lansatec.sdk.entity.ocr.BankCardInfo;
import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.util.assets.AssetsUtil;

import java.io.File;

public class BankCardSdk {
    /**
     * Native recognizer handle. It is 0 before a successful init and after release, and the
     * methods that use it check for 0 first.
     */
    private long handle;

    private static final int ERR_INVALID = -1;
    /**
     * Asset folder that is copied out, then appended to the files-directory path given to the
     * native initializer.
     */
    String modelDir = "bank_card_models";
    private NativeErrorListener errorListener;

    /**
     * Tags each report with source id 4. With no listener set, the error is dropped silently.
     */
    private void dispatchNativeError(int error, String name, String detail) {
        if (null != errorListener) {
            errorListener.onNativeErrorCallback(4, error, name, detail);
        }
    }

    /**
     * Returns null without calling native code if init has not succeeded. The native return code
     * is stored in the BankCardInfo along with the raw card data and is not checked here, so
     * callers must inspect it. cardInfo must be non-null.
     */
    public BankCardInfo recognizeBankCard(CardInfo cardInfo) {
        String funcName = "cwRecogBacnkCard";
        if (0 == handle) {
            dispatchNativeError(ERR_INVALID, funcName, "NULL");
            return null;
        }
        CardHandle hHandle = new CardHandle();
        hHandle.setHandle(handle);

        BankCardInfo2 outInfo = new BankCardInfo2();
        int ret = BankCardRecognizer.getInstance().recognizeBankCard(hHandle, cardInfo.getCardData(), cardInfo.getCardWidth(),
                cardInfo.getCardHeight(), 1, outInfo);
        BankCardInfo info = new BankCardInfo(outInfo, ret, cardInfo.getCardData());
        return info;
    }



    /**
     * Returns an empty string, not null, when the native read fails. It does not use the handle.
     */
    public String getVersion() {
        StringBuilder builder = new StringBuilder();
        int ret = BankCardRecognizer.getInstance().readVersion(builder);
        return ret == 0 ? builder.toString() : "";
    }


    public void setErrorListener(NativeErrorListener errorListener) {
        this.errorListener = errorListener;
    }


    /**
     * Calling init again releases the old handle, and that also clears the error listener, so set
     * it again after init. A nonzero native code is reported, but a zero code with a zero handle
     * returns false without a report.
     */
    public boolean init(Context context, String secret) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator;
        //拷贝模型到本地
        AssetsUtil.copyAsset(context, modelDir, path);
        if (0 != handle) {
            release();
        }
        CardHandle hHandle = new CardHandle();
        int ret = BankCardRecognizer.getInstance().initialize(hHandle, path + modelDir, secret);
        if (ret != 0) {
            dispatchNativeError(ret, "cwCreateHandle", "createBankCardRecog");
            return false;
        }
        handle = hHandle.getHandle();
        if (0 == handle)
            return false;
        return true;
    }


    /**
     * Zeroes the handle and clears the listener even when the native release fails, so the return
     * value is the only sign of that failure.
     */
    public boolean release() {
        if (0 == handle) {
            dispatchNativeError(ERR_INVALID, "cwCreateHandle", "NULL");
            return false;
        }
        CardHandle hHandle = new CardHandle();
        hHandle.setHandle(handle);
        int ret = BankCardRecognizer.getInstance().release(hHandle);
        boolean success = ret == 0;
        handle = 0;
        setErrorListener(null);
        return success;
    }

    public final long getHandle() {
        return handle;
    }


}

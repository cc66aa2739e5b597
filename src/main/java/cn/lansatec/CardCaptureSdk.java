/*
 * Drives a native card detector that crops a card out of a camera frame. init copies the model
 * assets, creates the detector and keeps its handle in a volatile field. captureCard runs
 * detection on one frame and packs the cropped image, the full image and the score into a
 * CardInfo. captureCard takes the handle as a parameter instead of reading the field, so callers
 * pass getHandle(). Zero-handle calls report to the optional NativeErrorListener with source id 2,
 * and release destroys the detector and clears that listener.
 */
package cn.lansatec;

import android.content.Context;

import lansatec.ocr.api.CardFrontRecognizer;

import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.util.assets.AssetsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CardCaptureSdk {
    private static final int ERR_INVALID = -1;
    public static final String MODEL_DIR = "card_capture_models";
    private NativeErrorListener errorListener;
    /**
     * Volatile, so a handle set or zeroed on one thread is seen by other threads reading
     * getHandle.
     */
    private volatile long handle;

    private void dispatchNativeError(int error, String name, String detail) {
        if (null != errorListener) {
            errorListener.onNativeErrorCallback(2, error, name, detail);
        }
    }

    /**
     * Returns null when the handle is zero, when detection throws, or when it returns nonzero;
     * only the zero-handle case is reported. The card type is set on the detector before every
     * detection, so consecutive calls may use different types.
     */
    public CardInfo captureCard(long captureHandle, byte imgData[], int imgWidth, int imgHeight,
                                int rectLeft, int rectTop, int rectWidth, int rectHeight,
                                int rotDegree, int cardType) {
        String funcName = "cwCaptureCard";
        if (0 == captureHandle) {
            dispatchNativeError(ERR_INVALID, funcName, "NULL");
            return null;
        }
        CardHandle hHandle = new CardHandle();
        hHandle.setHandle(captureHandle);

        CardFrontRecognizer.getInstance().setCardType(hHandle, new CardType(cardType));
        CardResult2 cardScore = new CardResult2();

        // Output holders filled by detectCard and read back into the CardInfo below. They are
        // created fresh for each call, so results never carry over between frames.
        ByteArrayOutputStream cardImgBuffer = new ByteArrayOutputStream();
        CardField cardImgData = new CardField();
        CardField cardImgSize = new CardField();

        ByteArrayOutputStream cardImgFull = new ByteArrayOutputStream();
        CardField cardImgFullData = new CardField();
        CardField cardImgFullSize = new CardField();

        // Starts at -1 so that an exception from detectCard falls through to the nonzero check and
        // returns null.
        int ret = -1;
        try{
             ret = CardFrontRecognizer.getInstance().detectCard(hHandle, imgData, imgWidth, imgHeight,
                    rotDegree, rectLeft, rectTop, rectWidth, rectHeight, cardImgBuffer, cardImgData,
                    cardImgSize, cardScore, cardImgFull, cardImgFullData, cardImgFullSize);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(ret != 0){
            return null;
        }
        CardInfo cardInfo = new CardInfo(cardType, ret, cardScore.getValue(),
                cardImgBuffer.toByteArray(), cardImgData.getValue(), cardImgSize.getValue(),
                cardImgFull.toByteArray(), cardImgFullData.getValue(), cardImgFullSize.getValue()
                );


        return cardInfo;
    }

    /**
     * The native return code is not checked. The result is whatever readVersion appended to the
     * builder, and the handle is not needed.
     */
    public String getVersion() {
        StringBuilder builder = new StringBuilder();
        CardFrontRecognizer.getInstance().readVersion(builder);
        return builder.toString();
    }


    public void setErrorListener(NativeErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Calling init again releases the old detector first, which also clears the error listener. A
     * nonzero native code is reported; a zero code with a zero handle returns false unreported.
     */
    public boolean init(Context context, String secret) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator;
        //拷贝模型到本地
        AssetsUtil.copyAsset(context, MODEL_DIR, path);
        if (0 != handle) {
            release();
        }
        CardHandle hHandle = new CardHandle();
        int ret = CardFrontRecognizer.getInstance().initialize(hHandle, path + MODEL_DIR, secret);
        if (ret != 0) {
            dispatchNativeError(ret, "cwCreateHandle", "cwCreateHandle");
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
        String funcName = "cwDestroyHandle";
        if (0 == handle) {
            dispatchNativeError(ERR_INVALID, funcName, "NULL");
            return false;
        }
        CardHandle hHandle = new CardHandle();
        hHandle.setHandle(handle);
        int ret = CardFrontRecognizer.getInstance().release(hHandle);
        boolean success = ret == 0;
        handle = 0;
        setErrorListener(null);
        return success;
    }

    public final long getHandle() {
        return handle;
    }
}

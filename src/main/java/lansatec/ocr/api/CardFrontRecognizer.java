/*
 * Singleton wrapper over the native card-detection functions. Constructing it loads the native
 * libraries, so the first getInstance call is the one that triggers loading. initialize creates a
 * native handle and stores it in the caller's CardHandle. setCardType, detectCard and release then
 * take that handle. detectCard unpacks the map returned by native code into the caller's output
 * holders.
 */
package lansatec.ocr.api;

import android.os.Build;

import cn.lansatec.CardField;
import cn.lansatec.CardHandle;
import cn.lansatec.CardResult2;
import cn.lansatec.CardType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class CardFrontRecognizer {

    static CardFrontRecognizer instance;

    private CardFrontRecognizer() {
    	// On API level 17 and below, each dependency is loaded explicitly and in this order before
    	// the main SDK library, so its symbols are already present when the main library loads.
    	if(Build.VERSION.SDK_INT  <= 17){
			System.loadLibrary("log");
			System.loadLibrary("z");
			System.loadLibrary("m");
			System.loadLibrary("stdc++");
			System.loadLibrary("dl");
			System.loadLibrary("c");
			System.loadLibrary("DeepNet");
			System.loadLibrary("DeepNetV2");
		}
		System.loadLibrary("lansatec_sdk");

    }

    /*
     * getInstance
     */
    public static CardFrontRecognizer getInstance() {
        // Creation is lazy, and the second check under the class lock stops a thread that waited
        // on the lock from constructing a second instance.
        if (instance == null) {
            synchronized (CardFrontRecognizer.class) {
                if (instance == null) {
                    instance = new CardFrontRecognizer();
                }
            }
        }
        return instance;
    }
    /**
	 * 释放句柄
	 * @param handle 句柄
	 */
	public int release(CardHandle handle) {
		return  CwNativeCardFront.destroyCardHandle(handle.getHandle());

	}
    /**
     * 设置需要识别的卡类型
     * 
     * */
    public int setCardType(CardHandle handle, CardType cardType) {
    	return  CwNativeCardFront.setCardType(handle.getHandle(), cardType.getValue());
	}

    /**
     * 初始化识别句柄
     * @param modelPath 模型路径
     * @param serial 序列号
     * @param handle 句柄
     */
    public int initialize(CardHandle handle, String modelPath, String serial) {
    	long nativeHandle =  CwNativeCardFront.createCardHandle(modelPath, serial);
    	// A null CardHandle is accepted, in which case the new native handle is not kept anywhere.
    	// The return value is the engine's last error code, not the handle.
    	if (handle != null) {
    		 handle.setHandle(nativeHandle);
    	}
    	return CwNativeCardFront.getLastErrorCode();
	}
    /**
     * 检测卡片
     * @param data 数据
     * @param w 图片宽度
     * @param h 图片高度
     * @param orientation 图片角度
     * @param leftPercent 离左边的百分比
     * @param topPercent 离上边的百分比
     * @param rightPercent 离右边的百分比
     * @param bottomPercent 离底部的百分比
     * @param frontImageData 身份证正面图片，包含肖像图片
     * @param frontCardWidth 身份证图片宽度
     * @param frontCardHeight 身份证图片高度
     * @param cardResult 身份证得分信息
     * @param headImageData 身份证头像照片数据
     * @param headImageWidth 身份证头像照片宽度
     * @param headImageHeight 身份证头像照片高度
     * @return 卡检测结果码，0表示检测到卡，无结果时为-1
     * @throws IOException IO异常
     */
    public int detectCard(CardHandle handle, byte[] data, int w, int h, int orientation, int leftPercent, int topPercent, int rightPercent, int bottomPercent,
            ByteArrayOutputStream frontImageData, CardField frontCardWidth, CardField frontCardHeight, CardResult2 cardResult, ByteArrayOutputStream headImageData,
            CardField headImageWidth, CardField headImageHeight) throws IOException {
    	Map map = (Map) CwNativeCardFront.detectCard(handle.getHandle(), data, w, h, orientation, leftPercent, topPercent, rightPercent, bottomPercent);
    	// A missing map yields -1, the same value used below when the result entry itself is
    	// missing.
    	if (map == null) {
			return -1;
		}
    	// Missing numeric entries fall back to defaults: the result to -1, the score to 0 and
    	// every size to 0.
    	int result = MapValueParser.toInt(map.get("result"), -1);
		float score = MapValueParser.toFloat(map.get("quality_score"), 0f);
		byte[] cardImageData = (byte[]) map.get("card_data");
		int cardWidth = MapValueParser.toInt(map.get("card_width"), 0);
		int cardHeight = MapValueParser.toInt(map.get("card_height"), 0);
		byte[] faceImageData = (byte[]) map.get("face_data");
		int faceWidth = MapValueParser.toInt(map.get("face_width"), 0);
		int faceHeight = MapValueParser.toInt(map.get("face_height"), 0);
		// The score is written even when the result code is nonzero.
		cardResult.setScore(score);
		// The outputs are filled only when native code supplied bytes; otherwise the caller's
		// stream stays empty, which CardFrontWorker treats as a failed frame.
		if (cardImageData != null) {
			// write appends to the stream, so each call needs fresh streams, which CardFrontWorker
			// creates for every frame.
			frontImageData.write(cardImageData);
			frontCardWidth.setValue(cardWidth);
			frontCardHeight.setValue(cardHeight);
		}
		if (faceImageData != null) {
			headImageData.write(faceImageData);
			headImageWidth.setValue(faceWidth);
			headImageHeight.setValue(faceHeight);
		}
		return result;
    }

	/**
	 * Appends the native version text to the builder and returns the engine's last error code.
	 */
	public int readVersion(StringBuilder version) {
		version.append(CwNativeCardFront.getVersion());
		return CwNativeCardFront.getLastErrorCode();
	}
}

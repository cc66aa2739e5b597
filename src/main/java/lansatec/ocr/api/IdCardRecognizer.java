/*
 * Singleton wrapper over the native ID-card recognition functions. Its constructor loads the
 * native libraries in the same order as the card detector. initialize creates a handle into the
 * caller's CardHandle, and recognizeIdCard runs recognition and copies the returned map into an
 * IdCardInfo2. release and readVersion pass through to native code.
 */
package lansatec.ocr.api;

import android.os.Build;

import cn.lansatec.CardHandle;
import cn.lansatec.IdCardInfo2;

import java.util.HashMap;

public class IdCardRecognizer {

    static IdCardRecognizer instance;

    private IdCardRecognizer() {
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
    public static IdCardRecognizer getInstance() {
        if (instance == null) {
            synchronized (IdCardRecognizer.class) {
                if (instance == null) {
                    instance = new IdCardRecognizer();
                }
            }
        }
        return instance;
    }
    /**
	 * 释放识别句柄
	 * @param handle 句柄
	 */
	public int release(CardHandle handle) {
		return CwNativeIdCard.unInit(handle.getHandle());
	}

	/**
	 * 初始化引擎
	 * @param handle 句柄
	 * @param pModelPath 模型路径
	 * @param pSerialMumber 序列号
	 * @return 判断是否初始化成功
	 */
	public int initialize(CardHandle handle, String pModelPath, String pSerialMumber) {
		long nativeHandle = CwNativeIdCard.init(pModelPath, pSerialMumber);
		if (handle != null) {
			handle.setHandle(nativeHandle);
		}
		// The result reflects only whether a CardHandle was passed; it does not look at the value
		// that native init returned.
		return handle == null ? -1 : 0;
	}

	
	/**
     * 识别身份证。
     * @param handle 句柄
     * @param cardData 卡数据
     * @param imgWidth 图片宽度
     * @param imgHeight图片高度
     * @param imgOrientation 图片角度
     * @param cardType 卡类型  前为0，后为1
     * @param cardResult 卡识别结果
     * @return 卡识别错误码,0表示无错误。
     */
    public int recognizeIdCard(CardHandle handle, byte[] cardData, int imgWidth, int imgHeight, int imgOrientation, int cardType, IdCardInfo2 cardResult) {
    	// The side code is mapped for the native call: front (0) is passed as 1, and every other
    	// value is passed as 0.
    	HashMap map = CwNativeIdCard.recogIdCard(handle.getHandle(), cardData, imgWidth, imgHeight, imgOrientation, (cardType == 0) ? 1 : 0, true);
		if (map != null) {
			// A map without card_recog_ret counts as error 1, and a null map returns -4, so
			// callers see a nonzero code either way.
			int result = MapValueParser.toInt(map.get("card_recog_ret"), 1);
			if (result == 0) {
				// Fields are copied only on success; on an error the result object keeps whatever
				// it already held.
				cardResult.side = cardType;
				cardResult.id = (String) map.get("id");
				cardResult.name = (String) map.get("name");
				cardResult.gender = (String) map.get("gender");
				cardResult.race = (String) map.get("race");
				cardResult.address = (String) map.get("address");
				cardResult.birth = (String) map.get("birth");
				cardResult.province = (String) map.get("province");
				cardResult.city = (String) map.get("city");
				cardResult.authority = (String) map.get("authority");
				cardResult.validDate1 = (String) map.get("validdate1");
				cardResult.validDate2 = (String) map.get("validdate2");
				// The face crop is optional. A missing size entry becomes the string "null",
				// Integer.valueOf throws on it, and the empty catch leaves faceImage unset while
				// the rest of the result stands.
				try {
					int faceWidth = Integer.valueOf(map.get("face_image_width") + "");
					int faceHeight = Integer.valueOf(map.get("face_image_height") + "");
					byte[] faceBytes = (byte[]) map.get("face_image_data");
					cardResult.faceImage = new IdCardInfo2.FaceImage();
					cardResult.faceImage.width = faceWidth;
					cardResult.faceImage.height = faceHeight;
					cardResult.faceImage.data = faceBytes;
				} catch (Exception e) {
				}
				// The input array itself is stored as the card image, so later changes to it are
				// visible through the result.
				cardResult.cardImage = cardData;
			}
			return result;
		} else {
			return -4;
		}
    }


	/**
	 * 读取sdk版本
	 * @param version sdk版本号
	 */
	public int readVersion(StringBuilder version) {
		// Appends the native version text and returns the engine's last error code.
		version.append(CwNativeIdCard.getVersion());
		return CwNativeIdCard.getLastErrorCode();
	}

}

package lansatec.ocr.api;

import android.os.Build;

import cn.lansatec.BankCardInfo2;
import cn.lansatec.CardHandle;

import java.util.HashMap;

/**
 * Process-wide singleton. The private constructor loads the native libraries, so they load once,
 * when getInstance first builds the instance.
 */
public class BankCardRecognizer {

	static BankCardRecognizer instance;

	private BankCardRecognizer() {
		// On API level 17 and below these libraries are loaded by name, in this order, before
		// lansatec_sdk.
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
	public static BankCardRecognizer getInstance() {
		if (instance == null) {
			synchronized (BankCardRecognizer.class) {
				// Checked again under the class lock so that two threads racing on first use build
				// only one instance.
				if (instance == null) {
					instance = new BankCardRecognizer();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 释放识别句柄
	 * @param handle 由系统分配的句柄
	 */
	public int release(CardHandle handle) {
		return CwNativeBankCard.unInit(handle.getHandle());
	}

	/**
	 * 初始化引擎
	 * @param handle 由系统分配的句柄
	 * @param modelPath 模板目录
	 * @param serial 序列号
	 * @return 0 成功，-1 句柄为空
	 */
	public int initialize(CardHandle handle, String modelPath, String serial) {
		// The native init runs even when handle is null. Its result is then discarded and -1 is
		// returned.
		long nativeHandle = CwNativeBankCard.init(modelPath, serial);
		if (handle != null) {
			handle.setHandle(nativeHandle);
		}
		return handle == null ? -1 : 0;
	}
	
	/**
     * 识别银行卡正面
     * 
     * @param handle 由系统分配的句柄
     * @param data 图片数据
     * @param width 图片宽度
     * @param height 图片高度
     * @param orientation 图片角度
     * @param cardResult   银行卡信息。
     * @return 卡识别错误码,0表示无错误。
     */
    public int recognizeBankCard(CardHandle handle, byte[] data, int width, int height, int orientation, BankCardInfo2 cardResult) {
    	HashMap<String, Object> map = CwNativeBankCard.recogBankCard(handle.getHandle(), data, width, height, orientation, false);
    	// This stays 1 when the native call returns null. 1 is also the default used when
    	// card_recog_ret cannot be read.
    	int result = 1;
		if (map != null) {
			result = MapValueParser.toInt(map.get("card_recog_ret"), 1);
			// cardResult is written only when the code is 0. On any other code it keeps what it
			// held.
			if (result == 0) {
				cardResult.bankName = (String) map.get("bank_name");
				cardResult.cardName = (String) map.get("card_name");
				cardResult.cardType = (String) map.get("card_type");
				cardResult.cardNum = (String) map.get("card_num");
				cardResult.validDate1 = (String) map.get("valid_date_1");
				cardResult.validDate2 = (String) map.get("valid_date_2");
			}
		}
    	return result;
	}

	/**
     * 读取sdk版本
     * @param version sdk版本号
     */
	public int readVersion(StringBuilder version) {
		// The version is appended, so pass an empty builder to receive only the version. The
		// return value is the native last error code.
		version.append(CwNativeBankCard.getVersion());
		return CwNativeBankCard.getLastErrorCode();
	}
}

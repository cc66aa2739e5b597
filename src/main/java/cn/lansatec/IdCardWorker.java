/*
 * Recognizes ID-card text from a detected card image. process checks for a null card and a nonzero
 * handle, calls the optional PrepareListener, and then passes the image, its size, the orientation
 * and the side to the ID-card recognizer, which fills an IdCardInfo2. Null is returned on any
 * engine error or when the fields required for that side are missing.
 */
package cn.lansatec;

import android.text.TextUtils;

import lansatec.ocr.api.IdCardRecognizer;
import cn.lansatec.util.Logs;

/** 
 * 身份证信息识别任务
 */  
public class IdCardWorker implements CardWorker {
  
    final String tag = IdCardWorker.class.getSimpleName();
    PrepareListener callback = null;

	@Override
    public RecogResult process(long handle, CardResult card, int orientation) {
        if (card == null) {
            Logs.W("doWork", "失败：检测未通过");
            return null;
        }
        CardHandle hHandle = new CardHandle();
        hHandle.setHandle(handle);
        if (hHandle.getHandle() == 0) {
            Logs.E(tag, "failed：没有句柄");
            return null;
        }
        if(callback != null)callback.onPrepare();
        IdCardInfo2 idCardResult = new IdCardInfo2();
        // 调SDK,识别身份证信息
        int nRet = IdCardRecognizer.getInstance().recognizeIdCard(hHandle, card.getImage(), card.getImageWidth(), card.getImageHeight(), orientation, card.getSide(), idCardResult);
        // 调用识别方法
         if (nRet != 0) {
             Logs.W("doWork", "失败：身份证信息识别");
             return null;
         }
        // 检查所有字段完整性
        boolean done = (card.getSide() == CardKind.SIDE_FRONT && !TextUtils.isEmpty(idCardResult.name) && !TextUtils.isEmpty(idCardResult.gender) && !TextUtils.isEmpty(idCardResult.race)
                && !TextUtils.isEmpty(idCardResult.birth) && !TextUtils.isEmpty(idCardResult.address) && !TextUtils.isEmpty(idCardResult.id) || CardKind.SIDE_BACK == card.getSide()
                && !TextUtils.isEmpty(idCardResult.authority)
                && !TextUtils.isEmpty(idCardResult.validDate1)
                && !TextUtils.isEmpty(idCardResult.validDate2));
        // The required fields depend on the side. A front needs name, gender, race, birth, address
        // and ID number, and a back needs authority and both validity dates. Any other side code,
        // such as BANK_CARD, fails the check.
        if (!done) {
            Logs.W("doWork", "失败：字段信息不完整");
            return null;
        }
        return idCardResult;
    }


	@Override
	public void setCallback(PrepareListener callback) {
		this.callback = callback;
	}
}

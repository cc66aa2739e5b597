/*
 * Starts ID-card or bank-card recognition through WeexModuleCallback.startWithLicence, whose
 * action builds a fresh OCR module bound to the supplied instance. The licence and imgSave values
 * are applied before the camera opens, and the module's result goes to reply.
 */
package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.proxy.system.INative;

import tech.belnevex.core.weexsupport.module.WXLansaTecOCRModule;

/**
 * @Description: 证件识别native：ocrIdCard {flag front/back, licence}、ocrBankCard {licence}，
 * 走与 OCR Weex 模块相同的拍摄识别和回复。
 */
public class OCRNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        boolean idCard = "ocrIdCard".equalsIgnoreCase(methodName);
        if (!idCard && !"ocrBankCard".equalsIgnoreCase(methodName)) {
            callback.run("2", "unknown action", "");
            return;
        }
        WeexModuleCallback.startWithLicence(params, callback, (instance, json, reply) -> {
            WXLansaTecOCRModule module = new WXLansaTecOCRModule();
            module.mWXSDKInstance = instance;
            module.setLicence(json.optString("licence"), json.optString("imgSave"));
            if (idCard) {
                // Only the exact string "back" selects the back side; anything else, including a
                // missing flag, becomes "front", so the hand-built JSON string holds one of two
                // fixed values.
                module.ocrOpenCamera("{\"flag\":\"" + ("back".equals(json.optString("flag")) ? "back" : "front") + "\"}", reply);
            } else {
                module.ocrBankCardOpenCamera(reply, json.optString("autoRatio"));
            }
        });
    }
}

package fox.core.proxy.system.natives;

import android.app.Activity;
import android.text.TextUtils;

import com.mini.proxy.R;
import com.taobao.weex.WXSDKInstance;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.util.StringResUtil;

import org.json.JSONException;
import org.json.JSONObject;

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
        JSONObject json;
        try {
            json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
        } catch (JSONException e) {
            callback.run("2", e.getMessage(), "");
            return;
        }
        Activity activity = Platform.getInstance().getTopRecordActivity();
        if (TextUtils.isEmpty(json.optString("licence")) || activity == null) {
            callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
            return;
        }
        Platform.getInstance().runOnUiThread(() -> {
            WXLansaTecOCRModule module = new WXLansaTecOCRModule();
            module.mWXSDKInstance = new WXSDKInstance(activity);
            module.setLicence(json.optString("licence"), json.optString("imgSave"));
            if (idCard) {
                module.ocrOpenCamera("{\"flag\":\"" + ("back".equals(json.optString("flag")) ? "back" : "front") + "\"}",
                        new WeexModuleCallback(callback));
            } else {
                module.ocrBankCardOpenCamera(new WeexModuleCallback(callback), json.optString("autoRatio"));
            }
        });
    }
}

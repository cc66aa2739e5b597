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

import tech.belnevex.core.weexsupport.module.WXLansaTecFaceModule;

/**
 * @Description: 人脸活体native：startAliveCheck {liveCount, licence} 走与人脸 Weex 模块相同的活体流程和回复。
 */
public class FaceNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        if (!"startAliveCheck".equalsIgnoreCase(methodName)) {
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
            WXLansaTecFaceModule module = new WXLansaTecFaceModule();
            module.mWXSDKInstance = new WXSDKInstance(activity);
            module.setLicence(json.optString("licence"));
            module.startAliveCheckWithLiveCount(json.optString("liveCount"), new WeexModuleCallback(callback));
        });
    }
}

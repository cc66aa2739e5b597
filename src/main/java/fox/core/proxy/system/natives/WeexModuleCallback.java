package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.taobao.weex.bridge.JSCallback;

import fox.core.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把人脸/OCR Weex 模块给页面的结果转给 native 回调："" 为权限被拒，含 errorCode 为失败，其余为成功。
 */
class WeexModuleCallback extends JSCallback {
    private final ICallback callback;

    WeexModuleCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public void invoke(Object data) {
        super.invoke(data);
        String text = data == null ? "" : data.toString();
        if (TextUtils.isEmpty(text)) {
            callback.run("2", "未获得相机或存储权限", "");
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("errorCode")) {
                callback.run("2", json.optString("errorMsg"), text);
            } else {
                callback.run("0", "OK", text);
            }
        } catch (JSONException e) {
            callback.run("2", e.getMessage(), "");
        }
    }
}

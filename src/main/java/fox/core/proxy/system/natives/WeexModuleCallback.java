/*
 * Passes results from a face or OCR Weex module back to a native ICallback. startWithLicence
 * checks the input, then on the UI thread gives the caller's Start a new WXSDKInstance for the top
 * activity, the parsed params and a WeexModuleCallback that wraps the callback. The module later
 * calls invoke with its data, which is mapped to a code and message.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.text.TextUtils;

import com.mini.proxy.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.util.StringResUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把人脸/OCR Weex 模块给页面的结果转给 native 回调："" 为权限被拒，含 errorCode 为失败，其余为成功。
 */
class WeexModuleCallback extends JSCallback {
    private final ICallback callback;

    /** 在当前页面的 Weex 实例上开始模块流程，结果经 reply 交回 */
    interface Start {
        void run(WXSDKInstance instance, JSONObject params, WeexModuleCallback reply);
    }

    WeexModuleCallback(ICallback callback) {
        this.callback = callback;
    }

    /** 解析 params；licence 为空或没有页面时回复错误，否则在主线程开始 start */
    static void startWithLicence(String params, ICallback callback, Start start) {
        JSONObject json;
        try {
            // Null or empty params become "{}", so a missing params string gets the param-empty
            // reply rather than a parse error.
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
        // Start runs later on the UI thread, so this method returns before the module has begun
        // and the callback fires afterwards.
        Platform.getInstance().runOnUiThread(() ->
                start.run(new WXSDKInstance(activity), json, new WeexModuleCallback(callback)));
    }

    @Override
    public void invoke(Object data) {
        // The base JSCallback handling runs before the data is mapped to native codes.
        super.invoke(data);
        String text = data == null ? "" : data.toString();
        if (TextUtils.isEmpty(text)) {
            callback.run("2", "未获得相机或存储权限", "");
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("errorCode")) {
                // A failure passes the module's full JSON text as data, e.g.
                // {"errorCode":1,"errorMsg":"x"} gives ("2", "x", that text).
                callback.run("2", json.optString("errorMsg"), text);
            } else {
                callback.run("0", "OK", text);
            }
        } catch (JSONException e) {
            callback.run("2", e.getMessage(), "");
        }
    }
}

/*
 * Stores the object-storage settings used by the OSS upload and download native. call accepts only
 * the init action and parses the params. It requires endpoint, bucket, accessKeyId and either
 * accessKeySecret or token. On success it keeps the whole JSON in a static field that
 * AliyunOssNative reads through getSettings.
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import fox.core.ICallback;
import fox.core.exception.YUExceptionCode;
import fox.core.proxy.system.INative;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 对象存储初始化native：init 保存 endpoint、bucket、accessKeyId 与 accessKeySecret（或 token），
 * 供 ossaliyun 模块上传下载使用。
 */
public class AliyunNative implements INative {
    /**
     * Shared by all instances. It stays null until an init succeeds, and each successful init
     * replaces it entirely.
     */
    private static JSONObject settings;

    static JSONObject getSettings() {
        return settings;
    }

    @Override
    public void call(String methodName, String params, ICallback callback) {
        if (!"init".equalsIgnoreCase(methodName)) {
            callback.run("2", "unknown action", "");
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
        } catch (JSONException e) {
            YUExceptionCode code = YUExceptionCode.YU_ALIYUN_PARAM_JSON_FORMAT;
            callback.run(code.getErrorCode(), code.getMessage(), "");
            return;
        }
        // Either credential is enough: accessKeyId plus token with no secret passes. In that case
        // AliyunOssNative sends no Authorization header.
        if (TextUtils.isEmpty(json.optString("endpoint")) || TextUtils.isEmpty(json.optString("bucket"))
                || TextUtils.isEmpty(json.optString("accessKeyId"))
                || (TextUtils.isEmpty(json.optString("accessKeySecret")) && TextUtils.isEmpty(json.optString("token")))) {
            YUExceptionCode code = YUExceptionCode.YU_ALIYUN_PARAM_NULL;
            callback.run(code.getErrorCode(), code.getMessage(), "");
            return;
        }
        // Only reached after every check passes, so a failed init leaves the earlier settings in
        // place.
        settings = json;
        callback.run("0", "OK", "");
    }
}

/*
 * Maps setItem, getItem, removeItem and clear onto the local storage from StorageFactory, with one
 * reply per call. clear needs no key and is handled before any validation. The other three need a
 * non-empty key, and setItem also needs a value key.
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.mini.proxy.R;
import com.torlario.mobile.storage.StorageFactory;

import fox.core.ICallback;
import fox.core.proxy.system.INative;
import fox.core.util.StringResUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 本地存储native：setItem、getItem、removeItem、clear，数据在 StorageFactory 的本地存储中
 * （升级模块从这里读取 loginStatus）。
 */
public class StorageNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        // Storage is looked up before params are parsed, on every call.
        StorageFactory.LocalStorage storage = StorageFactory.getInstance().getLocalStorage();
        try {
            JSONObject json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            String key = json.optString("key");
            if ("clear".equalsIgnoreCase(methodName)) {
                storage.clear();
                callback.run("0", "OK", "");
                return;
            }
            if (!"setItem".equalsIgnoreCase(methodName) && !"getItem".equalsIgnoreCase(methodName)
                    && !"removeItem".equalsIgnoreCase(methodName)) {
                callback.run("2", "unknown action", "");
                return;
            }
            // For setItem only the presence of value is tested, so an empty string is a valid
            // value.
            if (TextUtils.isEmpty(key) || ("setItem".equalsIgnoreCase(methodName) && !json.has("value"))) {
                callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
                return;
            }
            if ("setItem".equalsIgnoreCase(methodName)) {
                storage.put(key, json.getString("value"));
                callback.run("0", "OK", "");
            } else if ("getItem".equalsIgnoreCase(methodName)) {
                JSONObject result = new JSONObject();
                // A missing entry is reported as an explicit JSON null under value, so the reply
                // always has that field.
                result.put("value", storage.get(key) == null ? JSONObject.NULL : storage.get(key));
                callback.run("0", "OK", result);
            } else {
                // Reached only for removeItem, since every other name was filtered out above.
                storage.remove(key);
                callback.run("0", "OK", "");
            }
        } catch (JSONException e) {
            callback.run("2", e.getMessage(), "");
        }
    }
}

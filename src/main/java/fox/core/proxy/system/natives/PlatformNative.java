/*
 * Returns app version data or exits the app, using the platform context. getVersion replies with
 * versionName, versionCode and the fixed platform value "android". exitApp replies before exiting,
 * and other names get status "2".
 */
package fox.core.proxy.system.natives;

import android.content.Context;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 平台native：getVersion 应用版本，exitApp 退出应用。
 */
public class PlatformNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        Context context = Platform.getInstance().getContext();
        if ("getVersion".equalsIgnoreCase(methodName)) {
            JSONObject json = new JSONObject();
            try {
                json.put("versionName", AppUtils.getVersionName(context));
                json.put("versionCode", AppUtils.getVersionCode(context));
                json.put("platform", "android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.run("0", "OK", json);
        } else if ("exitApp".equalsIgnoreCase(methodName)) {
            // The reply is sent before exitApp, so the caller is answered while the app is still
            // running.
            callback.run("0", "OK", "");
            Platform.getInstance().exitApp();
        } else {
            callback.run("2", "unknown action", "");
        }
    }
}

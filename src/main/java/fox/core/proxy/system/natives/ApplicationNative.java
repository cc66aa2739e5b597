/*
 * Handles two app actions. getAppInfo returns this app's name, package, version name and version
 * code. openApp launches another app by package name or otherwise opens a URL with ACTION_VIEW.
 * Params are parsed before the action is looked at, so malformed JSON fails even getAppInfo, and
 * any unknown action gets "2".
 */
package fox.core.proxy.system.natives;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.util.AppUtils;
import fox.core.util.StringResUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 应用native：getAppInfo 本应用信息，openApp 按包名或链接打开其他应用。
 */
public class ApplicationNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        Context context = Platform.getInstance().getContext();
        try {
            // Parsed before the action check, so invalid JSON goes to the JSONException catch for
            // every action.
            JSONObject json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            if ("getAppInfo".equalsIgnoreCase(methodName)) {
                JSONObject result = new JSONObject();
                result.put("appName", AppUtils.getAppName(context));
                result.put("packageName", context.getPackageName());
                result.put("versionName", AppUtils.getVersionName(context));
                result.put("versionCode", AppUtils.getVersionCode(context));
                callback.run("0", "OK", result);
            } else if ("openApp".equalsIgnoreCase(methodName)) {
                String packageName = json.optString("packageName");
                String url = json.optString("url");
                Intent intent;
                // packageName wins when both fields are given; url is used only when packageName
                // is empty.
                if (!TextUtils.isEmpty(packageName)) {
                    // Returns null when the package is not installed or has no launcher activity.
                    intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent == null) {
                        callback.run("2", "应用未安装", "");
                        return;
                    }
                } else if (!TextUtils.isEmpty(url)) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
                    return;
                }
                // NEW_TASK lets startActivity work even when the context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                callback.run("0", "OK", "");
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (JSONException e) {
            callback.run("2", e.getMessage(), "");
        } catch (ActivityNotFoundException e) {
            callback.run("2", "没有可打开的应用", "");
        }
    }
}

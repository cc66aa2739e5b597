/*
 * Opens the dialer or the SMS composer for a phone number from params. Nothing is dialled or sent
 * here; the user completes the action in the opened app. The status "0" reply only confirms that
 * an activity was started.
 */
package fox.core.proxy.system.natives;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.util.StringResUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 电话native：call 打开拨号盘，sms 打开短信编辑。
 */
public class TelephonyNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        try {
            JSONObject json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            String phoneNumber = json.optString("phoneNumber");
            Intent intent;
            // The action is chosen before the number is checked, so an unknown action is reported
            // even when phoneNumber is missing.
            if ("call".equalsIgnoreCase(methodName)) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            } else if ("sms".equalsIgnoreCase(methodName)) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                // content defaults to an empty string when absent, so the composer opens with an
                // empty body.
                intent.putExtra("sms_body", json.optString("content"));
            } else {
                callback.run("2", "unknown action", "");
                return;
            }
            if (TextUtils.isEmpty(phoneNumber)) {
                callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
                return;
            }
            Context context = Platform.getInstance().getContext();
            // NEW_TASK is required when an activity is started from a context that is not an
            // Activity, which the platform context may be.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            callback.run("0", "OK", "");
        } catch (JSONException e) {
            callback.run("2", e.getMessage(), "");
        } catch (android.content.ActivityNotFoundException e) {
            callback.run("2", "没有可用的应用", "");
        }
    }
}

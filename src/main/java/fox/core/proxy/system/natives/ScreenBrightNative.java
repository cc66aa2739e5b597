/*
 * Reads or changes window settings of the top recorded activity: brightness as a value from 0 to
 * 1, and the keep-screen-on flag. Reads happen on the calling thread. Changes to the window run on
 * the UI thread and send their reply from there. JSON errors end in status "2" with the exception
 * message.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.util.StringResUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 屏幕native：getBrightness/setBrightness 当前页面亮度（0-1），keepScreenOn 保持常亮。
 */
public class ScreenBrightNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        call(methodName, params, null, callback);
    }

    public void call(String methodName, String params, String jsCallBack, ICallback callback) {
        // The activity check comes first, so with no page even an unknown action reports that
        // there is no page.
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        if (activity == null) {
            callback.run("2", "当前没有页面", "");
            return;
        }
        try {
            JSONObject json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            if ("getBrightness".equalsIgnoreCase(methodName)) {
                float value = activity.getWindow().getAttributes().screenBrightness;
                // Negative is the platform's no-override value. The system setting is scaled from
                // 0-255, so 128 reports about 0.502, and 255 is the default when the setting is
                // absent, giving 1.0.
                if (value < 0) {
                    // 页面未设置亮度时取系统亮度
                    value = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
                }
                JSONObject result = new JSONObject();
                result.put("value", value);
                callback.run("0", "OK", result);
            } else if ("setBrightness".equalsIgnoreCase(methodName)) {
                // A missing or non-numeric value defaults to -1 and fails the range check; both 0
                // and 1 are accepted.
                double value = json.optDouble("value", -1);
                if (value < 0 || value > 1) {
                    callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
                    return;
                }
                Platform.getInstance().runOnUiThread(() -> {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.screenBrightness = (float) value;
                    activity.getWindow().setAttributes(lp);
                    callback.run("0", "OK", "");
                });
            } else if ("keepScreenOn".equalsIgnoreCase(methodName)) {
                // Presence is checked first; getBoolean then throws JSONException for a value that
                // is not a boolean, and the outer catch turns that into status "2".
                if (!json.has("on")) {
                    callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
                    return;
                }
                boolean on = json.getBoolean("on");
                Platform.getInstance().runOnUiThread(() -> {
                    // The flag only lasts as long as this window; true adds it and false clears
                    // it, and repeating either is harmless.
                    if (on) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    callback.run("0", "OK", "");
                });
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (JSONException e) {
            callback.run("2", e.getMessage(), "");
        }
    }
}

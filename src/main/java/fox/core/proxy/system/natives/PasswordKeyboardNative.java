/*
 * Shows a numeric password dialog over the top recorded activity and answers with what the user
 * typed. Params are parsed before the UI thread is used, so malformed JSON fails at once. The
 * dialog is then built on the UI thread with an optional title and length limit.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 密码键盘native：show 弹出密码输入框，确认回复输入的密码，取消回复错误。
 */
public class PasswordKeyboardNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        if (!"show".equalsIgnoreCase(methodName)) {
            callback.run("2", "unknown action", "");
            return;
        }
        // The activity is checked before params, so with no page even malformed params report that
        // there is no page.
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        if (activity == null) {
            callback.run("2", "当前没有页面", "");
            return;
        }
        final JSONObject json;
        try {
            json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
        } catch (JSONException e) {
            callback.run("2", e.getMessage(), "");
            return;
        }
        Platform.getInstance().runOnUiThread(() -> {
            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // A maxLength of zero, a negative value or a missing key leaves the input unlimited;
            // 6, for example, adds a filter that stops input after six characters.
            int maxLength = json.optInt("maxLength", 0);
            if (maxLength > 0) {
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
            // The dialog cannot be dismissed by back or an outside tap, so the reply comes only
            // from a button: confirm gives status "0" with the password, cancel gives status "2".
            new AlertDialog.Builder(activity)
                    .setTitle(json.optString("title", "请输入密码"))
                    .setView(input)
                    .setCancelable(false)
                    .setPositiveButton("确定", (dialog, which) -> {
                        JSONObject result = new JSONObject();
                        try {
                            // The text is sent as entered; an empty field yields an empty
                            // password, not an error.
                            result.put("password", input.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.run("0", "OK", result);
                    })
                    .setNegativeButton("取消", (dialog, which) -> callback.run("2", "用户取消", ""))
                    .show();
        });
    }
}

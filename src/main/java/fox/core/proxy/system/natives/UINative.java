/*
 * Shows toasts, action sheets and a single loading dialog. The loading dialog lives in a static
 * field shared by all calls: showLoading replaces any open one, and hideLoading closes whichever
 * is current. Toast and hideLoading need no page. The action sheet and loading need the top
 * recorded activity. All UI work is posted to the UI thread.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.util.StringResUtil;
import fox.core.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: ActionSheet、Loading、Toast 三个模块的native：showActionSheet 回复所选序号，
 * showLoading/hideLoading 显示/关闭加载框，showToast 提示文字。
 */
public class UINative implements INative {
    /**
     * The current loading dialog, read and written only inside runOnUiThread blocks.
     */
    private static ProgressDialog loading;

    @Override
    public void call(String methodName, String params, ICallback callback) {
        try {
            JSONObject json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            if ("showToast".equalsIgnoreCase(methodName)) {
                if (TextUtils.isEmpty(json.optString("message"))) {
                    callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
                    return;
                }
                Platform.getInstance().runOnUiThread(() ->
                        ToastUtil.showShortToast(Platform.getInstance().getContext(), json.optString("message")));
                // The reply is sent right after posting, before the toast has actually appeared.
                callback.run("0", "OK", "");
                return;
            }
            if ("hideLoading".equalsIgnoreCase(methodName)) {
                Platform.getInstance().runOnUiThread(() -> {
                    // Hiding when nothing is shown is not an error; the reply is still OK.
                    if (loading != null) {
                        loading.dismiss();
                        loading = null;
                    }
                    callback.run("0", "OK", "");
                });
                return;
            }
            final Activity activity = Platform.getInstance().getTopRecordActivity();
            // Reached only for names other than showToast and hideLoading, so an unknown action
            // with no page reports no page instead of unknown action.
            if (activity == null) {
                callback.run("2", "当前没有页面", "");
            } else if ("showActionSheet".equalsIgnoreCase(methodName)) {
                JSONArray array = json.optJSONArray("items");
                // A missing items key, a value that is not an array and an empty array are all
                // rejected.
                if (array == null || array.length() == 0) {
                    callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
                    return;
                }
                final String[] items = new String[array.length()];
                for (int i = 0; i < items.length; i++) {
                    // Items keep their array order, so the index in the reply is a position in
                    // this array.
                    items[i] = array.getString(i);
                }
                Platform.getInstance().runOnUiThread(() -> new AlertDialog.Builder(activity)
                        .setTitle(json.optString("title"))
                        .setItems(items, (dialog, which) -> {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("index", which);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.run("0", "OK", result);
                        })
                        .setOnCancelListener(dialog -> callback.run("2", "用户取消", ""))
                        .show());
            } else if ("showLoading".equalsIgnoreCase(methodName)) {
                Platform.getInstance().runOnUiThread(() -> {
                    // A dialog that is still open is dismissed before it is replaced, so repeated
                    // showLoading calls leave only the newest on screen.
                    if (loading != null) {
                        loading.dismiss();
                    }
                    loading = new ProgressDialog(activity);
                    loading.setMessage(json.optString("message"));
                    // It is not cancelable, so only hideLoading or a later showLoading removes it.
                    loading.setCancelable(false);
                    loading.show();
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

/*
 * Reads and writes plain text on the system clipboard. setString stores params.content as the
 * primary clip. getString returns the text of the first clip item, or "" when there is no clip, no
 * item or no text. Other actions and JSON errors reply "2".
 */
package fox.core.proxy.system.natives;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.util.StringResUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 剪贴板native：setString 写入文本，getString 读出文本。
 */
public class ClipboardNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        ClipboardManager clipboard = (ClipboardManager) Platform.getInstance().getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            if ("setString".equalsIgnoreCase(methodName)) {
                JSONObject json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
                // Only presence is checked: an empty string is still stored, and non-string values
                // are coerced to text by getString.
                if (!json.has("content")) {
                    callback.run("2", StringResUtil.getResString(R.string.proxy_param_empty), "");
                    return;
                }
                clipboard.setPrimaryClip(ClipData.newPlainText("content", json.getString("content")));
                callback.run("0", "OK", "");
            } else if ("getString".equalsIgnoreCase(methodName)) {
                ClipData clip = clipboard.getPrimaryClip();
                // getText can be null for an item without text, such as a URI item, hence the
                // second null check below.
                CharSequence text = clip == null || clip.getItemCount() == 0 ? "" : clip.getItemAt(0).getText();
                JSONObject result = new JSONObject();
                result.put("content", text == null ? "" : text.toString());
                callback.run("0", "OK", result);
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (JSONException e) {
            callback.run("2", e.getMessage(), "");
        }
    }
}

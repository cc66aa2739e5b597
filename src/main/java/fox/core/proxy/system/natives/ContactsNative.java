/*
 * Handles a pick action: it opens the system picker over phone-number entries through
 * ProxyResultActivity, then queries the chosen row for display name and number. The reply JSON
 * holds name and phone. A picker that fails to open, a cancel, an empty query result, or any JSON
 * or runtime error replies "2".
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.util.ProxyResultActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 通讯录native：pick 打开系统联系人选择，回复姓名和电话。
 */
public class ContactsNative implements INative {

    @Override
    public void call(String methodName, String params, ICallback callback) {
        if (!"pick".equalsIgnoreCase(methodName)) {
            callback.run("2", "unknown action", "");
            return;
        }
        // Picking from the phone-entries URI returns the URI of a single phone row, so one query
        // yields both the name and that number.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        ProxyResultActivity.startForResult(intent, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                callback.run("2", "无法打开通讯录", "");
                return;
            }
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                callback.run("2", "用户取消", "");
                return;
            }
            // The column order fixes the cursor indexes: 0 is the name and 1 is the number.
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            // try-with-resources closes the cursor. A null cursor is allowed here and handled just
            // below.
            try (Cursor cursor = Platform.getInstance().getContext().getContentResolver()
                    .query(data.getData(), projection, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    callback.run("2", "未获取到联系人", "");
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("name", cursor.getString(0));
                json.put("phone", cursor.getString(1));
                callback.run("0", "OK", json);
            } catch (JSONException | RuntimeException e) {
                callback.run("2", e.getMessage(), "");
            }
        });
    }
}

/*
 * Parses JSON text, tests whether text stands for no value, and reads a field as text with a
 * fallback.
 */
package fox.core.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json 工具
 */
public class JsonHelper {

    public static JSONObject parser(String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * 空串、"null"、"undefined" 视为空
     */
    public static boolean isNullObject(String json) {
        if (json == null) {
            return true;
        }
        // The text is trimmed first, so "  null " also counts as empty.
        String s = json.trim();
        return TextUtils.isEmpty(s) || "null".equals(s) || "undefined".equals(s);
    }

    /**
     * 取字段的文本值（对象/数组取其 JSON 文本），对象为空或字段缺失时返回默认值
     */
    public static String getValue(JSONObject jsonObject, String key, String defValue) {
        // isNull is true for a missing key and for JSON null, so either gives defValue; a number
        // field gives its text, e.g. 3 gives "3".
        if (jsonObject == null || jsonObject.isNull(key)) {
            return defValue;
        }
        return jsonObject.opt(key).toString();
    }
}

/*
 * Reads JSON fields with a fallback, so a null object or a missing field yields the caller's
 * default.
 */
package fox.core.util.json;

import org.json.JSONObject;

/**
 * 带默认值读取 JSON 字段
 */
public class YuJsonHelper {

    public static String getString(JSONObject jsonObject, String key, String defValue) {
        // The isNull check makes both a missing key and a JSON null return defValue, rather than a
        // text form of null.
        return jsonObject == null || jsonObject.isNull(key) ? defValue : jsonObject.optString(key, defValue);
    }

    public static int getInt(JSONObject jsonObject, String key, int defValue) {
        return jsonObject == null ? defValue : jsonObject.optInt(key, defValue);
    }
}

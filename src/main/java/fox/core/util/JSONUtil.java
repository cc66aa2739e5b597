/*
 * Reads a string field from a JSONObject, giving "" when the key is absent.
 */
package fox.core.util;

import org.json.JSONObject;

/**
 * JSONObject 取值
 */
public class JSONUtil {

    /**
     * 取字符串, 没有该字段时为空字符串
     */
    public static String getString(JSONObject jsonObject, String key) {
        return jsonObject.optString(key, "");
    }
}

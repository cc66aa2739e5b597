/*
 * Builds the JSON text of a status, message and payload result. Payload text that parses as a JSON
 * object or array is embedded as structured JSON; any other payload is embedded as a plain string.
 */
package fox.core.bridge;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 回调JS的参数：toJsString() 给出页面 __FOX_NATIVE_EVAL__ 收到的 {status, message, payload} 对象。
 * payload 为 JSON 文本时按对象/数组传递，否则按字符串传递。
 */
public class BridgeExecuteJsParam {
    private final String status;
    private final String message;
    private final String payload;

    public BridgeExecuteJsParam(String status, String message, String payload) {
        this.status = status;
        this.message = message;
        this.payload = payload;
    }

    public String toJsString() {
        JSONObject json = new JSONObject();
        try {
            // A null status or message leaves that key out, because org.json's put with a null
            // value removes the key.
            json.put("status", status);
            json.put("message", message);
            json.put("payload", toValue(payload));
        } catch (JSONException e) {
            // A put failure is only printed, and the object built so far is still returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    private static Object toValue(String text) {
        if (text == null) {
            // A null payload becomes an empty string, not JSON null.
            return "";
        }
        String trimmed = text.trim();
        // Example: " [1,2]" becomes a JSONArray, while "{bad" fails to parse and is passed on as
        // the original untrimmed text.
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                return new JSONTokener(trimmed).nextValue();
            } catch (JSONException e) {
                // 不是合法JSON，按字符串传递
            }
        }
        return text;
    }
}

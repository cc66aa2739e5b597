/*
 * Receives calls from page JavaScript and forwards them to YUBridgeManager.callNative. Each
 * instance is bound to one bridgeId, so replies and errors go back to the web view that made the
 * call. The one-argument call pulls callbackid out of the raw JSON, and the two-argument call
 * pulls out classname, action and data. The four-argument call then dispatches.
 */
package fox.core.view;

import android.webkit.JavascriptInterface;

import fox.core.Platform;
import fox.core.bridge.BridgeExecuteJsParam;
import fox.core.exception.YUExceptionCode;
import fox.core.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XapiCall {
    private static Logger logger = LoggerFactory.getLogger(XapiCall.class);

    private String bridgeId;

    public XapiCall(String bridgeId) {
        this.bridgeId = bridgeId;
    }

    /**
     * Returns false when JsonHelper reports params as empty or parsing fails; otherwise it returns
     * the two-argument result, which is always true.
     */
    @JavascriptInterface
    public boolean call(String params) {
        if (!JsonHelper.isNullObject(params)) {
            String callbackId = "";
            try {
                JSONObject jsonObject = JsonHelper.parser(params);
                callbackId = JsonHelper.getValue(jsonObject, "callbackid", null);
                return call(params, callbackId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @JavascriptInterface
    public boolean call(String params, String callbackId) {
        // A parse failure is reported to the page as status "2" with the parameter error message,
        // sent through the bridge registered under this bridgeId.
        try {
            JSONObject jsonObject = null;
            if (!JsonHelper.isNullObject(params)) {
                jsonObject = JsonHelper.parser(params);
            }
            String classname = JsonHelper.getValue(jsonObject, "classname", null);
            String action = JsonHelper.getValue(jsonObject, "action", null);
            String jsonStr = JsonHelper.getValue(jsonObject, "data", null);
            call(classname, action, jsonStr, callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
            Platform.getInstance().getWebViewBridge(bridgeId).executeJs(callbackId,
                    new BridgeExecuteJsParam("2", YUExceptionCode.YU_ERR_JSFUNC_PARAM.getMessage(), ""));
        }
        return true;
    }

    /**
     * Always returns true at once; the native result reaches the page later through the callback
     * id.
     */
    @JavascriptInterface
    public boolean call(String classname, String action, String data, String callbackId) {
        YUBridgeManager.getInstance().callNative(classname, action, data, callbackId, bridgeId);
        return true;
    }
}

/*
 * Lazily created singleton that links web views to native modules. initWVBridge wraps a view in a
 * YUWebViewBridge, registers it on Platform both as the current bridge and by id, and exposes an
 * XapiCall to the page. callNative checks the class and action names and dispatches to
 * YUModuleManager. It turns a failed check or a YUException into a JavaScript callback through the
 * bridge found by id.
 */
package fox.core.view;

import android.text.TextUtils;

import fox.core.ICallback;
import fox.core.IWebViewBridge;
import fox.core.Platform;
import fox.core.bridge.BridgeExecuteJsParam;
import fox.core.exception.YUException;
import fox.core.proxycall.ProxyLoaderManager;
import fox.core.proxycall.YUModuleManager;
import fox.core.exception.YUExceptionCode;

import java.util.Map;
import java.util.Set;

public class YUBridgeManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    static volatile YUBridgeManager mBridgeManager;
    private Class TAG = YUBridgeManager.class;

    public static YUBridgeManager getInstance() {
        if (mBridgeManager == null) {
            synchronized (YUBridgeManager.class) {
                if (mBridgeManager == null) {
                    mBridgeManager = new YUBridgeManager();
                }
            }
        }
        return mBridgeManager;
    }

    public void initWVBridge(YuWebView webView) {
        YUWebViewBridge bridge = new YUWebViewBridge(webView);

        Platform.getInstance().setWebViewBridge(bridge);
        Platform.getInstance().addWebViewBridge(bridge.getBridgeId(),bridge);
        // The page reaches native code through this name, and each call carries this bridge's id.
        webView.addJavascriptInterface(new XapiCall(bridge.getBridgeId()), "__FOX_NATIVE_CALL__");
    }

    /**
     * 注入javaScript代理对象
     *
     * @param webView
     * @return 始终为true
     */
    private boolean injectProxy(YuWebView webView) {
        Map<String, Object> map = ProxyLoaderManager.getInstance().getAll();
        Set<String> keysSet = map.keySet();
        for (String key : keysSet) {
            webView.addJavascriptInterface(map.get(key), key);
        }
        return true;
    }

    public void callNative(String classname, String action, String data, String callbackId, String bridgeId) {
        YUExceptionCode errorCode = null;
        // classname is checked first, so when both are empty the name error is the one reported.
        if (TextUtils.isEmpty(classname)) {
            errorCode = YUExceptionCode.YU_ERR_JSFUNC_NAME;
        } else if (TextUtils.isEmpty(action)) {
            errorCode = YUExceptionCode.YU_ERR_JSFUNC_ACTION;
        }
        if (errorCode != null) {
            // Status "2" with null data, which the callback sends as an empty data string.
            getCallback(callbackId, bridgeId).run("2", errorCode.getMessage(), null);
            return;
        }
        try {
            YUModuleManager.getInstance().callNativeModule(classname, action, data, callbackId, bridgeId);
        } catch (YUException ex) {
            // The module's own error code becomes the status sent to the page.
            getCallback(callbackId, bridgeId).run(ex.getErrorCode(), ex.getMessage(), null);
        }
    }

    /**
     * The bridge is looked up when run is called, not when the callback is made, so a bridge
     * re-registered under the same id receives the reply.
     */
    private ICallback getCallback(String callbackId, String bridgeId) {

        return new ICallback() {
            @Override
            public void run(String status, String msg, Object data) {
                IWebViewBridge bridge = Platform.getInstance().getWebViewBridge(bridgeId);
                if (data == null) {
                    bridge.executeJs(callbackId, new BridgeExecuteJsParam(status, msg, ""));
                } else {
                    bridge.executeJs(callbackId, new BridgeExecuteJsParam(status, msg, data.toString()));
                }
            }
        };
    }

}

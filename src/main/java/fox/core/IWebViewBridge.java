package fox.core;

import fox.core.bridge.BridgeExecuteJsParam;

/**
 * 网页桥接（按 bridgeId 注册到 Platform）
 */
public interface IWebViewBridge {
    void executeJs(String method, BridgeExecuteJsParam param);
}

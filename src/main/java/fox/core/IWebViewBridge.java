package fox.core;

/**
 * 网页桥接（按 bridgeId 注册到 Platform）
 */
public interface IWebViewBridge {
}

/*
 * Keeps the app-wide registry of JavaScript proxy objects, keyed by name.
 */
package fox.core.proxycall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 注入页面的 JavaScript 代理对象（名称 → 对象）。
 */
public class ProxyLoaderManager {
    private static final ProxyLoaderManager INSTANCE = new ProxyLoaderManager();
    /**
     * LinkedHashMap iterates in insertion order, so proxies come back in the order they were
     * added.
     */
    private final Map<String, Object> proxies = new LinkedHashMap<>();

    public static ProxyLoaderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live map, so callers add and read entries through it.
     */
    public Map<String, Object> getAll() {
        return proxies;
    }
}

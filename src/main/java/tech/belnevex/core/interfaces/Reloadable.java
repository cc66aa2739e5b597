/*
 * Implemented by pages that can reload their content on request.
 */
package tech.belnevex.core.interfaces;

/**
 * 可重新加载的页面
 */
public interface Reloadable {
    void reload();
}

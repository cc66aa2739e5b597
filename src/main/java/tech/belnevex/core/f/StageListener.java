/*
 * Receives a page's appear, disappear and back events, as StageConfig sends them.
 */
package tech.belnevex.core.f;

/**
 * 页面生命周期事件
 */
public interface StageListener {
    void eventAppear();

    void eventDisAppear();

    void eventBack();
}

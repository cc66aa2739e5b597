/*
 * Callback that the recognition workers fire just before calling the engine.
 */
package cn.lansatec;

public interface PrepareListener {

    void onPrepare();
}

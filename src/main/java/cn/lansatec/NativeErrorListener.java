/*
 * Receives errors raised inside the native engine, with module, code, tag and message.
 */
package cn.lansatec;

public interface NativeErrorListener{
    /**
     * sdk内部native抛出的错误信息
     */
    void onNativeErrorCallback(int moduleId, int errorCode, String tag, String error);
}

/*
 * Contract for a native module: run the named action with JSON-text parameters, reply through the
 * callback, and throw YUParamsException for bad parameters.
 */
package fox.core.proxy.system;

import fox.core.ICallback;
import fox.core.exception.YUParamsException;

/**
 * 页面模块的原生实现：action 名、JSON 参数，结果经 callback 回复页面。
 */
public interface INative {
    void call(String methodName, String params, ICallback callback) throws YUParamsException;
}

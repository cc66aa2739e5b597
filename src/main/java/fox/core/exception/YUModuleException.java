/*
 * YUException subtype that adds nothing except its type, so handlers can catch it separately.
 */
package fox.core.exception;

/**
 * 模块调用异常（模块或方法不存在）
 */
public class YUModuleException extends YUException {
    public YUModuleException(String errorCode, String message) {
        super(errorCode, message);
    }
}

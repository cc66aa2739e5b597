/*
 * Parameter-error exception built either from an explicit code and message or from a
 * YUExceptionCode's code and message.
 */
package fox.core.exception;

/**
 * 参数异常
 */
public class YUParamsException extends YUException {
    public YUParamsException(String errorCode, String message) {
        super(errorCode, message);
    }

    public YUParamsException(YUExceptionCode code) {
        super(code.getErrorCode(), code.getMessage());
    }
}

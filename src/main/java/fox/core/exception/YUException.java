/*
 * Checked exception that carries a string error code alongside its message.
 */
package fox.core.exception;

/**
 * 框架异常：带错误码
 */
public class YUException extends Exception {
    private final String errorCode;

    public YUException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}

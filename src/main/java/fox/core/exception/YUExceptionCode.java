/*
 * Lists the error codes the platform reports. Each constant pairs a code string and a fixed
 * message with an ErrorType that groups it as a JS, native or business error, and callers read all
 * three through the getters.
 */
package fox.core.exception;

public enum YUExceptionCode {

    //调用JS错误
    YU_ERR_JSFUNC_NAME("-2006", "JS name error!", ErrorType.NATIVE_ERROR),
    YU_ERR_JSFUNC_ACTION("-2007", "JS action error!", ErrorType.NATIVE_ERROR),
    YU_ERR_JSFUNC_CALLBACKID("-2005", "JS callback error!", ErrorType.NATIVE_ERROR),
    YU_ERR_JSFUNC_PARAM("-2008", "JS params error!", ErrorType.NATIVE_ERROR),
    //json转成对象
    YU_ERR_JSON_OBJECT("-2009", "transform JSON->OBJ  error!", ErrorType.NATIVE_ERROR),
    //invokeNative错误
    YU_ERR_INVOKE_NATIVE("-2012", "Native-> Call ->JS  error!", ErrorType.NATIVE_ERROR),
    /**
     * In this list, the only constant of type JS_ERROR; the JS and native call errors above it are
     * NATIVE_ERROR.
     */
    YU_ERR_JS_EXECUTE("-2013", "JavaScript execute error!", ErrorType.JS_ERROR),


    /**
     * 业务功能性异常编码
     */

    //网络请求参数异常
    YU_NETWORK_PARAMS("50001", "网络请求参数异常", ErrorType.NATIVE_ERROR),




    //整包升级接口失败
    YU_PACKAGE_UPGRADE_APP("SPXT00002","请求整包升级接口失败,请联系管理员", ErrorType.BUSINESS_ERROR),

    //H5包升级接口失败
    YU_PACKAGE_UPGRADE_H5("SPXT00003","请求H5包升级接口失败,请联系管理员", ErrorType.BUSINESS_ERROR),

    //整包升级接口返回参数异常
    YU_PACKAGE_UPGRADE_APP_DATA("SPXT00004","整包升级接口返回参数异常,请联系管理员", ErrorType.BUSINESS_ERROR),

    //H5包升级接口返回参数异常
    YU_PACKAGE_UPGRADE_H5_DATA("SPXT00005","H5包升级接口返回参数异常,请联系管理员", ErrorType.BUSINESS_ERROR),

    //MD5检验失败
    YU_PACKAGE_UPGRADE_H5_MD5("_SPXT00006","MD5检验失败,请联系管理员", ErrorType.BUSINESS_ERROR),

    //阿里云OOS错误信息
    YU_ALIYUN_OOS_fail("YXXT00007","实际的错误信息(阿里云抛出的)", ErrorType.BUSINESS_ERROR),

    //未初始化影像平台
    YU_ALIYUN_OOS_INIT("YXXT00008","未初始化影像平台,请调用初始化方法", ErrorType.BUSINESS_ERROR),

    //指定的文件路径不合法或文件不存在
    YU_ALIYUN_FILE_PAHT("YXXT00009","指定的文件路径不合法或文件不存在", ErrorType.BUSINESS_ERROR),

    //所需参数为空的错误信息
    YU_ALIYUN_PARAM_NULL("YXXT00010","所需参数为空，请重新赋值", ErrorType.BUSINESS_ERROR),

    //json参数格式错误
    YU_ALIYUN_PARAM_JSON_FORMAT("YXXT00011","Json参数格式错误!", ErrorType.BUSINESS_ERROR),

    //实际的错误信息(阿里云抛出的)
    YU_ALIYUN_ERROR("YXXT00012","实际的错误信息(阿里云抛出的)", ErrorType.BUSINESS_ERROR),

    /**
     * The lone semicolon ends the constant list after the trailing comma, which Java accepts.
     */
    ;

    private String errorCode;
    private String message;
    private ErrorType errorType;

    /**
     * Enum constructors are implicitly private, so each constant's three values are fixed when the
     * class loads.
     */
    YUExceptionCode(String errorCode, String message, ErrorType errorType) {
        this.errorCode = errorCode;
        this.message = message;
        this.errorType = errorType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * The message is the same text on every use and carries no details of the actual failure.
     */
    public String getMessage() {
        return message;
    }
    public ErrorType getErrorType() {
        return errorType;
    }

    /**
     * Categories for the codes above, so a caller can branch on the type without parsing the code
     * string.
     */
    public enum ErrorType{
        JS_ERROR,NATIVE_ERROR,DEGRAD_ERROR,BUSINESS_ERROR;
    }

}

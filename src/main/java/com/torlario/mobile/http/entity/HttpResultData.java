/*
 * Immutable result of one request: status code and message as strings, plus data, which
 * YUHttpVolleyClient fills with a Gson JsonElement.
 */
package com.torlario.mobile.http.entity;

/**
 * http请求结果：状态码、提示信息及服务端返回的Json数据
 */
public class HttpResultData {

    private String statusCode;
    private String message;
    private Object data;

    public HttpResultData(String statusCode, String message, Object data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}

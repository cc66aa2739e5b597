/*
 * Mutable request description that YUHttpVolleyClient reads when it builds a Volley request: url,
 * method, headers, a typed parameter and flag strings.
 */
package com.torlario.mobile.http.entity;

import java.util.HashMap;

/**
 * http请求报文：页面Request模块的参数及升级、拦截配置请求均使用
 */
public class HttpInputData<T> {

    /**
     * Must not be empty, or sendHttpRequest throws before anything is queued.
     */
    private String url;
    /**
     * Compared with GET ignoring case; any other value, null included, leads to a POST.
     */
    private String method;
    private HashMap<String, String> header;
    /**
     * Its toString becomes the POST body, so T should print as JSON text, as JsonObject does.
     */
    private T parameter;
    private String isEncrypt;
    private String isLivingCustom;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public HashMap<String, String> getHeader() {
        return header;
    }

    public void setHeader(HashMap<String, String> header) {
        this.header = header;
    }

    public T getParameter() {
        return parameter;
    }

    public void setParameter(T parameter) {
        this.parameter = parameter;
    }

    public String getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(String isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public void setIsLivingCustom(String isLivingCustom) {
        this.isLivingCustom = isLivingCustom;
    }
}

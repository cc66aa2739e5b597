/*
 * Callbacks a YUJsonObjectRequest reports to (parsed body, Volley error, response headers, status
 * code, cancellation), plus the headers it should send.
 */
package com.torlario.mobile.http.common;

import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

/**
 * YUJsonObjectRequest的请求信息监听
 */
public interface IRequstInfoListener {

    void response(JSONObject response);

    void onErrorResponse(VolleyError error);

    void getResponseHeader(Map<String, String> headers);

    void responseStatusCode(int statusCode);

    void onCancel();

    /**
     * 自定义请求头，不可返回null
     */
    Map<String, String> setRequestHeader();
}

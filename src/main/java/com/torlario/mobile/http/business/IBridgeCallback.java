/*
 * Gets one HTTP request's outcome: onProgress once the request is queued, then success or error
 * with an HttpResultData.
 */
package com.torlario.mobile.http.business;

import com.torlario.mobile.http.entity.HttpResultData;

/**
 * http请求结果回调，由YUHttpVolleyClient在UI线程调用
 */
public interface IBridgeCallback {

    void onSuccess(HttpResultData resultData);

    void onError(HttpResultData resultData);

    /**
     * 请求已发出，等待响应
     */
    void onProgress();
}

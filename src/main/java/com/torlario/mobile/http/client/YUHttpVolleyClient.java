/*
 * Turns an HttpInputData into a Volley JSON request on one lazily built queue and reports back
 * through IBridgeCallback. sendHttpRequest checks the url and may swap its scheme and host for a
 * configured server address. It then builds an IRequstInfoListener that turns Volley's status,
 * body and errors into HttpResultData. Finally it posts onProgress to the main looper and queues
 * the request, tagged with the caller's url. cancelHttpRequest matches that tag by string
 * equality.
 */
package com.torlario.mobile.http.client;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.torlario.mobile.http.business.IBridgeCallback;
import com.torlario.mobile.http.common.IRequstInfoListener;
import com.torlario.mobile.http.common.YUJsonObjectRequest;
import com.torlario.mobile.http.entity.HttpInputData;
import com.torlario.mobile.http.entity.HttpResultData;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.exception.YUParamsException;
import fox.core.preference.ConfigPreference;
import fox.core.util.LogHelper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用Volley发送HttpInputData，结果在UI线程回调；请求以url为tag，可按tag取消
 */
public class YUHttpVolleyClient {

    /** 配置项：设置后所有请求发往该服务地址（scheme://host:port），未设置时按原地址请求 */
    public static final String SERVER_ADDRESS_KEY = "address_backend";

    /**
     * Created on the first getInstance call; the synchronized accessor stops two threads from each
     * making an instance.
     */
    private static YUHttpVolleyClient instance;
    /**
     * Built lazily because it needs the application context, which Platform holds only after
     * setApplication.
     */
    private RequestQueue requestQueue;
    /**
     * Bound to the main looper, so onProgress runs on the UI thread whatever thread calls
     * sendHttpRequest.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static synchronized YUHttpVolleyClient getInstance() {
        if (instance == null) {
            instance = new YUHttpVolleyClient();
        }
        return instance;
    }

    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(Platform.getInstance().getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * isEncrypt只随报文携带，请求体按明文Json发送
     */
    public void sendHttpRequest(HttpInputData inputData, final IBridgeCallback callback) throws YUParamsException {
        // A null input or an empty url fails at once with an exception, before any callback fires.
        if (inputData == null || TextUtils.isEmpty(inputData.getUrl())) {
            throw new YUParamsException(GlobalCode.HttpCode.HTTP_PARAM_ERROR, "请求地址不能为空");
        }
        // The rewritten address is used for the network call, while the tag keeps the url as
        // given.
        final String url = serverUrl(inputData.getUrl());
        final HashMap<String, String> header = inputData.getHeader();
        // A one-element array lets the anonymous listener record the status; it stays 0 in the
        // success result if responseStatusCode is never called.
        final int[] statusCode = {0};
        LogHelper.info(YUHttpVolleyClient.class, "发送请求 " + url + " isEncrypt " + inputData.getIsEncrypt());
        IRequstInfoListener listener = new IRequstInfoListener() {
            @Override
            public void response(JSONObject response) {
                // A null JSONObject becomes JsonNull; otherwise the org.json text is parsed again
                // into a Gson tree.
                JsonElement data = response == null ? JsonNull.INSTANCE : JsonParser.parseString(response.toString());
                callback.onSuccess(new HttpResultData(String.valueOf(statusCode[0]), "OK", data));
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.info(YUHttpVolleyClient.class, "请求失败 " + url + " " + error);
                // With no network response, code 2 and a connectivity message are reported. With
                // one, the HTTP status (for example 500) is reported, with its body parsed as JSON
                // where possible.
                String code = "2";
                String message = "网络连接失败，请检查网络";
                JsonElement data = JsonNull.INSTANCE;
                if (error.networkResponse != null) {
                    code = String.valueOf(error.networkResponse.statusCode);
                    message = "服务器响应异常：" + code;
                    data = parseBody(error.networkResponse.data);
                }
                callback.onError(new HttpResultData(code, message, data));
            }

            @Override
            public void getResponseHeader(Map<String, String> headers) {
            }

            @Override
            public void responseStatusCode(int code) {
                statusCode[0] = code;
            }

            @Override
            public void onCancel() {
                LogHelper.info(YUHttpVolleyClient.class, "请求已取消 " + url);
            }

            @Override
            public Map<String, String> setRequestHeader() {
                // Gives an empty map instead of null, as the listener contract requires.
                return header == null ? new HashMap<String, String>() : header;
            }
        };
        YUJsonObjectRequest request;
        // GET is always sent without a body, and any other method with a null parameter becomes a
        // bodyless POST. Otherwise the parameter's toString is the POST body; for example, method
        // null with a JsonObject parameter posts that object's JSON text.
        if ("GET".equalsIgnoreCase(inputData.getMethod()) || inputData.getParameter() == null) {
            int method = "GET".equalsIgnoreCase(inputData.getMethod()) ? Request.Method.GET : Request.Method.POST;
            request = new YUJsonObjectRequest(method, url, listener);
        } else {
            request = new YUJsonObjectRequest(Request.Method.POST, url, inputData.getParameter().toString(), listener);
        }
        // The tag is the url as given, not the rewritten one, so callers cancel with the url they
        // sent.
        request.setTag(inputData.getUrl());
        uiHandler.post(callback::onProgress);
        getRequestQueue().add(request);
    }

    /**
     * 按tag（请求url）取消请求；Volley的cancelAll(tag)按引用比较，这里按内容比较
     */
    public void cancelHttpRequest(final String tag) {
        // Cancels every queued request whose tag equals the given string; tag must not be null, or
        // equals throws.
        getRequestQueue().cancelAll(request -> tag.equals(request.getTag()));
    }

    private static String serverUrl(String url) {
        // The setting is read on every call, so a change applies from the next request on.
        String address = ConfigPreference.getInstance().getString(SERVER_ADDRESS_KEY, "");
        if (TextUtils.isEmpty(address)) {
            return url;
        }
        return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]+", address);
    }

    private static JsonElement parseBody(byte[] body) {
        try {
            // Missing error bodies, and bodies that are not valid JSON, become JsonNull so the
            // error callback still fires.
            return body == null ? JsonNull.INSTANCE : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } catch (JsonParseException e) {
            return JsonNull.INSTANCE;
        }
    }
}

package tech.belnevex.core.http;

public interface HttpResultCallback {
    /** responseCode 为 HTTP 状态码，未得到响应时为 -1 */
    void onException(int responseCode, Throwable ex);

    void onResponse(Object response);
}

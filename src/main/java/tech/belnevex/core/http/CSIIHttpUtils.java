/*
 * Shared singleton for GET requests. requestGetByte creates an HttpRequestTask and runs it on
 * AsyncTask's thread pool, so several requests can run at once.
 */
package tech.belnevex.core.http;

/**
 * MADP的HTTP工具
 */
public class CSIIHttpUtils {

    private static final CSIIHttpUtils INSTANCE = new CSIIHttpUtils();

    public static CSIIHttpUtils getInstance() {
        return INSTANCE;
    }

    public HttpRequestTask requestGetByte(String url, HttpResultCallback callback) {
        HttpRequestTask task = new HttpRequestTask(callback);
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, url);
        return task;
    }
}

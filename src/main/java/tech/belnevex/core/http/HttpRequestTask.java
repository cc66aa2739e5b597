/*
 * Runs one GET request in the background and reports the outcome on the main thread.
 * doInBackground returns either the body bytes or the exception as its result, and onPostExecute
 * checks the type to call onResponse or onException. responseCode is written on the worker thread
 * and read in onPostExecute; it stays -1 when no HTTP status was received.
 */
package tech.belnevex.core.http;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * GET 请求，响应体以 byte[] 交给 HttpResultCallback（主线程）
 */
public class HttpRequestTask extends AsyncTask<String, Void, Object> {

    private final HttpResultCallback callback;
    private int responseCode = -1;

    HttpRequestTask(HttpResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... urls) {
        try {
            URLConnection connection = new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Connections that are not HTTP, such as file: URLs, skip the status check and are
            // read directly.
            if (connection instanceof HttpURLConnection) {
                responseCode = ((HttpURLConnection) connection).getResponseCode();
                // Any status other than 200, e.g. 404, becomes an IOException with the message
                // "HTTP 404", and the body is not read.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    return new IOException("HTTP " + responseCode);
                }
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the body in 4 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            // Every failure, such as a malformed URL or a 15 s timeout, is returned instead of
            // thrown so it reaches the main thread as a result.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Throwable) {
            callback.onException(responseCode, (Throwable) result);
        } else {
            callback.onResponse(result);
        }
    }
}

/*
 * Downloads one url to a file over HttpURLConnection on the calling thread, streaming the body to
 * disk while reporting to a DownloadListener. A non-200 response leads to onError without onStart.
 * Otherwise the listener gets onStart, rate-limited onProgress calls, then onFinish. Any
 * IOException along the way becomes onError, and the connection is disconnected in finally.
 */
package com.torlario.upgrade.helper;

import android.content.Context;

import fox.core.util.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到指定路径（覆盖已有文件），在调用线程中阻塞执行
 */
public class DownloadTask {

    private final String url;
    private final String savePath;
    private final DownloadListener listener;

    public DownloadTask(String url, Context context, String savePath, DownloadListener listener) {
        this.url = url;
        this.savePath = savePath;
        this.listener = listener;
    }

    public void startDownload() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s for each read, so a stalled transfer ends as an
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                listener.onError("下载失败，响应码：" + code);
                return;
            }
            // getContentLength gives -1 when the length is unknown or above the int range;
            // clamping makes that 0.
            long totalSize = Math.max(connection.getContentLength(), 0);
            listener.onStart(totalSize);
            File file = new File(savePath);
            File parent = file.getParentFile();
            // Creates missing parent directories; if that fails, the error surfaces as an
            // IOException when the file is opened.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long currentSize = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    currentSize += len;
                    // Progress fires only when the whole percent changes. Example: with 100000
                    // bytes, reads of 8192 and 16384 give 8 and 16, two calls. With an unknown
                    // size the percent stays 0, so only the first chunk reports.
                    int percent = totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(totalSize, currentSize);
                    }
                }
            }
            // Runs after try-with-resources has closed both streams, so the file is complete when
            // the listener sees the path.
            listener.onFinish(savePath);
        } catch (IOException e) {
            LogHelper.info(DownloadTask.class, "下载失败 " + url + " " + e);
            listener.onError("下载失败：" + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

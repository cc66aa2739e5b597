/*
 * Gets one download's lifecycle: start with its size, progress, then finish with the path or an
 * error.
 */
package com.torlario.upgrade.helper;

/**
 * 文件下载回调（在下载线程中调用），totalSize为0表示服务端未返回文件长度
 */
public interface DownloadListener {

    void onStart(long totalSize);

    void onProgress(long totalSize, long currentSize);

    void onFinish(String path);

    void onError(String reason);
}

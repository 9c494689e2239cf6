/*
 * Progress record for one download, created by DownloadTask and passed to each listener callback.
 */
package com.iflytek.commonbizhelper.download;

/**
 * 下载进度信息
 */
public class DownloadInfo {
    public final String url;
    public final String filePath;
    public long currentSize;
    /**
     * Taken from the response's content length, which is -1 when the server sends none.
     */
    public long totalSize;

    public DownloadInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }
}

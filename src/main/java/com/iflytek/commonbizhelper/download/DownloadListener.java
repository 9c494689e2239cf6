/*
 * Callbacks a DownloadTask makes on its worker thread, each with the task and its shared
 * DownloadInfo.
 */
package com.iflytek.commonbizhelper.download;

/**
 * 下载回调，在下载线程中调用
 */
public interface DownloadListener {
    void onStart(DownloadTask task, DownloadInfo info);

    /**
     * Called after each chunk only while total is positive, i.e. when the response declared its
     * length.
     */
    void onProgress(DownloadTask task, long current, long total, DownloadInfo info);

    void onComplete(DownloadTask task, DownloadInfo info);

    /** errorCode为HTTP状态码，或DownloadErrorMessages中的负数错误码 */
    void onError(DownloadTask task, int errorCode, DownloadInfo info);
}

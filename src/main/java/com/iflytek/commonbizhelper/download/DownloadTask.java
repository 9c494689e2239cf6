/*
 * Downloads one request on an executor thread. It reports onStart, connects, and rejects any
 * status other than 200 with that code. Otherwise it streams the body into path plus ".tmp" and
 * renames that file to the target on success. The volatile cancelled flag set by cancel() is
 * checked between reads; after cancellation the temp file is deleted and no complete or error
 * callback fires. On every path the finally block releases the streams and the connection and
 * removes the task from DownloadManager's list.
 */
package com.iflytek.commonbizhelper.download;

import com.iflytek.common.util.FileUtil;
import com.iflytek.commonbizhelper.download.request.DownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 下载线程：先写入临时文件，完成后改名为目标文件，取消后不再回调
 */
public class DownloadTask implements Runnable {
    private final DownloadRequest request;
    private final DownloadListener listener;
    private final Map<String, String> headers;
    private final DownloadInfo info;
    /**
     * Written by cancel() on the caller's thread and read by the download thread, hence volatile.
     */
    private volatile boolean cancelled;

    DownloadTask(DownloadRequest request, DownloadListener listener, Map<String, String> headers) {
        this.request = request;
        this.listener = listener;
        this.headers = headers;
        this.info = new DownloadInfo(request.getUrl(), request.getFilePath());
    }

    public DownloadRequest getRequest() {
        return request;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        File tmp = new File(info.filePath + ".tmp");
        try {
            if (listener != null) {
                listener.onStart(this, info);
            }
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Connect timeout is 15 s and read timeout 30 s; an expiry surfaces as an IOException
            // and so as ERROR_NETWORK.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            int code = conn.getResponseCode();
            // A non-200 status, e.g. 404, is reported as onError with 404 before any temp file
            // exists.
            if (code != HttpURLConnection.HTTP_OK) {
                finishWithError(code);
                return;
            }
            info.totalSize = conn.getContentLength();
            in = conn.getInputStream();
            FileUtil.prepareFile(tmp.getPath());
            try {
                out = new FileOutputStream(tmp);
            } catch (IOException e) {
                finishWithError(DownloadErrorMessages.ERROR_FILE);
                return;
            }
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream, which ends the loop; cancellation is rechecked
            // before each read.
            while (!cancelled && (len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                info.currentSize += len;
                // With an unknown length (-1), no progress is reported at all.
                if (listener != null && info.totalSize > 0 && !cancelled) {
                    listener.onProgress(this, info.currentSize, info.totalSize, info);
                }
            }
            out.close();
            // Cleared so the finally block does not close it a second time.
            out = null;
            // A cancelled download never renames the partial file and fires no further callback.
            if (cancelled) {
                tmp.delete();
            } else if (FileUtil.renameFile(tmp, info.filePath)) {
                if (listener != null) {
                    listener.onComplete(this, info);
                }
            } else {
                finishWithError(DownloadErrorMessages.ERROR_FILE);
            }
        } catch (IOException e) {
            // Any IOException not handled above, whether from the connection or from writing the
            // temp file, is reported as ERROR_NETWORK.
            e.printStackTrace();
            finishWithError(DownloadErrorMessages.ERROR_NETWORK);
        } finally {
            FileUtil.close(in);
            FileUtil.close(out);
            if (conn != null) {
                conn.disconnect();
            }
            // Runs on every path, including the early returns, so isDownloading turns false once
            // the last task ends.
            DownloadManager.getInstance().onFinished(this);
        }
    }

    /**
     * Deletes the partial temp file and reports the error unless the task was cancelled.
     */
    private void finishWithError(int code) {
        new File(info.filePath + ".tmp").delete();
        if (listener != null && !cancelled) {
            listener.onError(this, code, info);
        }
    }
}

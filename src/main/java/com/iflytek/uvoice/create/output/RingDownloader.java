/*
 * Downloads a file into the works or sample directory and reports success or failure to a
 * listener. The target path is built from the name plus the URL's file name, and an existing
 * non-empty file counts as success without downloading. Every result, cached or downloaded, is
 * posted to the main looper, so the listener is never called from inside download.
 */
package com.iflytek.uvoice.create.output;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.commonbizhelper.download.DownloadInfo;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadTask;
import com.iflytek.commonbizhelper.download.request.DownloadRequest;

import java.io.File;

/**
 * 下载铃声文件到本地，供设置为铃声。结果在主线程回调。
 */
public class RingDownloader implements com.iflytek.commonbizhelper.download.DownloadListener {

    public interface DownloadListener {
        void onSuccess();

        void onFailure();
    }

    private Context context;
    private DownloadListener listener;
    /**
     * Set by download and returned by getFilePath, so it points at the last requested file even
     * before that download finishes.
     */
    private String filePath;
    private Handler handler = new Handler(Looper.getMainLooper());

    public RingDownloader(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * @param type 0 作品目录，2 样音目录
     */
    public void download(String name, String url, int type) {
        // Only type 2 selects the sample directory; every other value, not just 0, uses the works
        // directory.
        String dir = type == 2 ? AppPathManager.getInstance().getAudioSampleDir() : AppPathManager.getInstance().getWorksDir();
        String fileName = name + UrlUtil.getFileNameFromUrl(url);
        filePath = dir + fileName;
        File file = new File(filePath);
        if (file.exists() && file.length() > 0) {
            notifyResult(true);
        } else {
            // This object is the DownloadManager listener, so completion and errors arrive through
            // onComplete and onError below.
            DownloadManager.getInstance().start(context, new DownloadRequest(url, url, fileName, dir), this, null);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    private void notifyResult(final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With a null listener, results are dropped.
                if (listener != null) {
                    if (success) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                }
            }
        });
    }

    @Override
    public void onStart(DownloadTask task, DownloadInfo info) {
    }

    @Override
    public void onProgress(DownloadTask task, long current, long total, DownloadInfo info) {
    }

    @Override
    public void onComplete(DownloadTask task, DownloadInfo info) {
        notifyResult(true);
    }

    @Override
    public void onError(DownloadTask task, int errorCode, DownloadInfo info) {
        notifyResult(false);
    }
}

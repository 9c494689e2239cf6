/*
 * Downloads a work into a directory chosen by type and tells the user where it went. save builds
 * the target path from the name and the URL's file name; an existing non-empty file skips the
 * download, otherwise DownloadManager runs it with this object as listener. Each download callback
 * is posted to the main looper, where a cancellable progress dialog is shown, updated, and closed
 * on completion or error. onSaved is the success hook, overridden by VideoSaver.
 */
package com.iflytek.uvoice.create.output;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.iflytek.addubbing.R;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.commonbizhelper.download.DownloadInfo;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadTask;
import com.iflytek.commonbizhelper.download.request.DownloadRequest;
import com.iflytek.controlview.dialog.TipDialog;

import java.io.File;

/**
 * 把作品文件下载保存到本地：音频存到作品目录，视频（type 1）存到相册目录。
 * 下载时显示进度，完成后告诉用户文件的位置。
 */
public class AudioSaver implements DownloadListener {

    protected Context context;
    /**
     * Set by save and read again in onComplete and onSaved; a second save before the first
     * download ends replaces it along with filePath.
     */
    private int type;
    private String filePath;
    /**
     * Non-null only while a download is running; cancel and both end callbacks clear it.
     */
    private DownloadRequest request;
    private ExportProgressDialog progressDialog;
    private Handler handler = new Handler(Looper.getMainLooper());

    public AudioSaver(Context context) {
        this.context = context;
    }

    /**
     * @param type 0 音频，1 视频
     */
    public void save(String name, String url, int type) {
        this.type = type;
        String dir = type == 1 ? AppPathManager.getInstance().getCameraDir() : AppPathManager.getInstance().getWorksDir();
        String fileName = name + UrlUtil.getFileNameFromUrl(url);
        filePath = dir + fileName;
        File file = new File(filePath);
        // A file that exists but is empty is downloaded again.
        if (file.exists() && file.length() > 0) {
            onSaved(filePath);
        } else {
            request = new DownloadRequest(url, url, fileName, dir);
            DownloadManager.getInstance().start(context, request, this, null);
        }
    }

    /** 文件已保存 */
    protected void onSaved(String path) {
        // Type 1 gets the video tip text, any other type the message containing the saved path.
        TipDialog dialog = new TipDialog(context, context.getString(R.string.download_finish),
                type == 1 ? context.getString(R.string.video_download_finish_tip)
                        : context.getString(R.string.download_finish_path, path), true);
        dialog.show();
    }

    private void cancel() {
        if (request != null) {
            DownloadManager.getInstance().cancel(request);
            request = null;
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onStart(DownloadTask task, DownloadInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ExportProgressDialog(context, context.getString(R.string.output_waiting_tips));
                // Cancelling the progress dialog cancels the running download request.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                });
                progressDialog.show();
            }
        });
    }

    @Override
    public void onProgress(DownloadTask task, final long current, final long total, DownloadInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips unknown totals; e.g. 512 of 2048 bytes gives 512*100/2048 = 25.
                // Multiplying in long before the cast keeps large files from overflowing int.
                if (progressDialog != null && total > 0) {
                    progressDialog.setProgress((int) (current * 100 / total));
                }
            }
        });
    }

    @Override
    public void onComplete(DownloadTask task, DownloadInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                request = null;
                if (type == 1) {
                    // Only type 1 triggers a media-store refresh for the new file.
                    FileUtil.refreshMediaStore(context, filePath);
                }
                onSaved(filePath);
            }
        });
    }

    @Override
    public void onError(DownloadTask task, int errorCode, DownloadInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                request = null;
                Toast.makeText(context.getApplicationContext(), R.string.download_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
}

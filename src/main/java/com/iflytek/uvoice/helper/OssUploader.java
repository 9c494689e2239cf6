/*
 * Adapts the shared commonbizhelper OssUploader. upload reads the OSS settings from CacheManager's
 * cached app config and runs the transfer in a task given to CacheManager.executeTask. The three
 * inner callbacks pass results to the listener until cancel sets the volatile flag.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

/**
 * 按应用基础配置中的OSS参数把文件上传到dir目录，在后台线程进行，结果回调在该线程
 */
public class OssUploader implements com.iflytek.commonbizhelper.oss.OssUploader.UploadCallback {

    public interface OssUploadListener {
        /** url为文件的访问地址 */
        void onSuccess(String url);

        void onProgress(int progress);

        void onFailed();
    }

    private final OssUploadListener listener;
    private final com.iflytek.commonbizhelper.oss.OssUploader uploader;
    private volatile boolean cancelled;

    public OssUploader(OssUploadListener listener) {
        this.listener = listener;
        this.uploader = new com.iflytek.commonbizhelper.oss.OssUploader(this);
    }

    public void upload(final String path, final String dir) {
        // Cleared on every upload so that a cancel from an earlier transfer does not silence this
        // one.
        cancelled = false;
        final AppBaseConfigResult config = CacheManager.getAppBaseConfig();
        if (config == null) {
            // Without a cached config, the failure is reported at once on the caller's thread.
            listener.onFailed();
            return;
        }
        CacheManager.executeTask(new Runnable() {
            @Override
            public void run() {
                uploader.upload(UVoiceApplication.getInstance(), path, dir, config.oss_END_POINT_INTERNET,
                        config.oss_BUCKET_NAME, config.oss_ACCESS_KEY, config.oss_ACCESS_SECRET,
                        config.oss_OSS_FILE_URL_PREFIX);
            }
        });
    }

    public void cancel() {
        // The flag is set before the inner cancel, so any callback that arrives afterwards is
        // dropped.
        cancelled = true;
        uploader.cancel();
    }

    @Override
    public void onUploaded(String url) {
        if (!cancelled) {
            listener.onSuccess(url);
        }
    }

    @Override
    public void onUploadFailed() {
        if (!cancelled) {
            listener.onFailed();
        }
    }

    @Override
    public void onUploadProgress(int progress) {
        if (!cancelled) {
            listener.onProgress(progress);
        }
    }
}

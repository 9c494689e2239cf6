/*
 * Uploads, one at a time, every image material of a video template that has a replacement file,
 * and stores each uploaded URL in the material's replaced_img. start fills a queue and uploadNext
 * takes from its head; each success posts back to the main thread, records the URL and moves on. A
 * failure reports once and stops the chain. cancel sets a flag that the posted callbacks check,
 * stops the current upload and clears queued posts.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.VideoTemplate;

import java.util.ArrayList;

/**
 * 把视频模板中用户替换过的图片逐张上传，上传地址记入素材的replaced_img。回调在主线程。
 */
public class ImageMaterialUploader {

    public interface ImageUploadListener {
        /** id为素材id，url为上传后的地址 */
        void onUploadComplete(String id, String url);

        void onAllUploaded();

        void onUploadFailed();
    }

    private final VideoTemplate template;
    private final ImageUploadListener listener;
    /**
     * Main-thread handler, so listener calls and changes to the queue all happen on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<ImageMaterial> pending = new ArrayList<ImageMaterial>();
    private OssUploader uploader;
    /**
     * Checked inside every posted callback, because an upload can finish after cancel.
     */
    private boolean cancelled;

    public ImageMaterialUploader(VideoTemplate template, ImageUploadListener listener) {
        this.template = template;
        this.listener = listener;
    }

    /** 没有需要上传的图片时返回false */
    public boolean start(Context context) {
        pending.clear();
        if (template.materials != null) {
            for (Material m : template.materials) {
                // Only materials with a local replacement path are uploaded; untouched images keep
                // their template image.
                if (m instanceof ImageMaterial && StringUtil.isNotBlank(((ImageMaterial) m).mDesImgPath)) {
                    pending.add((ImageMaterial) m);
                }
            }
        }
        if (pending.isEmpty()) {
            // With nothing to upload, no listener method is called; the caller has to act on false
            // itself.
            return false;
        }
        // Reset only when there is work, so a restart after cancel uploads again.
        cancelled = false;
        uploadNext();
        return true;
    }

    private void uploadNext() {
        if (cancelled) {
            return;
        }
        if (pending.isEmpty()) {
            listener.onAllUploaded();
            return;
        }
        // Taking from the head keeps the uploads in template order.
        final ImageMaterial material = pending.remove(0);
        uploader = new OssUploader(new OssUploader.OssUploadListener() {
            @Override
            public void onSuccess(final String url) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            material.replaced_img = url;
                            listener.onUploadComplete(material.id, url);
                            uploadNext();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailed() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            // Nothing else is uploaded after a failure; the remaining materials
                            // stay in pending until start refills it.
                            listener.onUploadFailed();
                        }
                    }
                });
            }
        });
        uploader.upload(material.mDesImgPath, "videoimg");
    }

    public void cancel() {
        cancelled = true;
        if (uploader != null) {
            uploader.cancel();
        }
        // Removes results that were posted but not yet run, so no listener call comes after
        // cancel.
        handler.removeCallbacksAndMessages(null);
    }
}

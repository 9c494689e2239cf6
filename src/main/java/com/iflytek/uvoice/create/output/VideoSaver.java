/*
 * AudioSaver variant that replaces the path tip with a SaveCallback call after a save succeeds,
 * whether the file was downloaded or already present.
 */
package com.iflytek.uvoice.create.output;

import android.content.Context;

/**
 * 把视频作品下载保存到相册，保存好后交给SaveCallback（提示发到朋友圈）
 */
public class VideoSaver extends AudioSaver {

    public interface SaveCallback {
        void onVideoSaved();
    }

    private SaveCallback callback;

    public VideoSaver(Context context, SaveCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onSaved(String path) {
        if (callback != null) {
            callback.onVideoSaved();
        }
    }
}

/*
 * Process-wide readiness flag for the local video pipeline. Frame rendering needs no downloaded
 * fonts, so prepare marks the pipeline ready at once and calls onReady synchronously. Once set,
 * ready is never cleared in this class.
 */
package com.iflytek.uvoice.create.video.encode;

import android.content.Context;

/**
 * 本地视频制作框架：合成前需要准备好一次。本工程的帧渲染（fastcv）用系统字体绘制字幕，
 * 不需另行下载字体文件，准备即就绪。
 */
public class VideoCreateController {

	public interface VideoCreateControllerListener {
		/** 框架已就绪 */
		void onReady();

		/** 开始下载字体 */
		void onFontDownloadStart();

		void onFontDownloadProgress(long progress, long max);

		/** 字体下载失败 */
		void onUploadFailed();
	}

	private static VideoCreateController instance;
	private boolean ready;

	/**
	 * Synchronized lazy creation, so concurrent first callers still share a single instance.
	 */
	public static synchronized VideoCreateController getInstance() {
		if (instance == null) {
			instance = new VideoCreateController();
		}
		return instance;
	}

	public boolean isReady() {
		return ready;
	}

	public void prepare(Context context, VideoCreateControllerListener listener) {
		// Set before the callback, so isReady already returns true inside onReady.
		ready = true;
		if (listener != null) {
			listener.onReady();
		}
	}
}

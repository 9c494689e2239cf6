package com.iflytek.audio;

/**
 * 音频处理线程基类
 *
 */

public class AudioTask implements Runnable {
	/**
	 * 默认读取块缓冲区大小
	 */
	protected final int bufferSize = 1024 * 4;

	/**
	 * 输入文件路径
	 */
	protected String inputPath;

	/**
	 * 输出文件路径
	 */
	protected String outputPath;

	/**
	 * 异步任务监听接口
	 *
	 */
	public interface AudioTaskListener {
		/**
		 * 执行进度回调
		 *
		 * @param progress
		 *            当前进度
		 * @param total
		 *            总进度
		 * @param type
		 *            回调类型。 如果是转码至mp3为 8；如果是混音为 6
		 */
		void onProgress(int progress, int total, int type);

		/**
		 * 执行成功回调
		 *
		 * @param output
		 *            执行结果路径
		 * @param type
		 *            回调类型。 如果是转码至mp3为 8；如果是混音为 6
		 */
		void onSuccess(String output, int type);

		/**
		 * 执行出错回调
		 *
		 * @param errorCode
		 *            错误代码，如果是存储空间不足则为 -3；否则为-1
		 * @param type
		 *            回调类型。 如果是转码至mp3为 8；如果是混音为 6
		 */
		void onError(int errorCode, int type);

	}

	/**
	 * 异步任务监听接口
	 */
	protected AudioTaskListener listener;

	/**
	 * 回调类型。 如果是转码至mp3为 8；如果是混音为 6
	 */
	protected int type;

	/**
	 * 构造方法
	 *
	 * @param inputPath 输入文件路径
	 * @param outputPath 输出文件路径
	 * @param listener 异步任务监听接口
	 */
	protected AudioTask(String inputPath, String outputPath,
                        final AudioTaskListener listener) {
		// listener may be null; both notify methods check it.
		this.inputPath = inputPath;
		this.outputPath = outputPath;
		this.listener = listener;
	}

	/**
	 * 是否取消
	 */
	protected boolean cancelled = false;

	/**
	 * Does nothing; subclasses supply the work.
	 */
	@Override
	public void run(){

	}

	/**
	 * 取消操作
	 */
	public void cancel() {
		// Sets a flag only. Work stops at the subclass's own checks, and later callbacks are
		// suppressed.
		cancelled = true;
	}

	/**
	 * 错误处理
	 */
	protected void notifyError(int code) {
		// No error callback is made after cancel or without a listener.
		if (listener != null && !cancelled) {
			listener.onError(code, type);
		}
	}

	/**
	 * 成功处理
	 */
	protected void notifySuccess() {
		// Once cancelled, success is not reported either.
		if(!cancelled){
			if (listener != null) {
				listener.onSuccess(outputPath, type);
			}
		}
	}
}

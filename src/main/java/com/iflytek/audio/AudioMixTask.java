package com.iflytek.audio;

import com.iflytek.audiomix.AudioMix;

/**
 * 混音线程
 * 
 * 对前景音、背景音进行混音，输出至最终混音文件
 */

public class AudioMixTask extends AudioTask {
	/**
	 * 前景音路径
	 */
	protected String fgPath;
	/**
	 * 背景音路径
	 */
	protected String bgPath;

	/**
	 * 前景音频混音系数
	 */
	protected float fgRatio;

	/**
	 * 背景音频混音系数
	 */
	protected float bgRatio;

	/**
	 * 采样率
	 */
	protected int sampleRate = 16000;

	/**
	 * 声道数
	 */
	protected int channels = 1;

	/**
	 * 采样位深
	 */
	protected int bitsPerSample = 16;

	/**
	 * 混音起始淡出点
	 */
	protected long fadeBeginTime;

	/**
	 * 混音结束淡出点
	 */
	protected long fadeEndTime;

	/**
	 * 构造函数
	 *
	 * @param fgPath
	 *            前景音频路径
	 * @param bgPath
	 *            背景音频路径
	 * @param outPath
	 *            最终混音文件
	 * @param fgRatio
	 *            前景音频混音系数[0.0-1.0]
	 * @param bgRatio
	 *            混音系数[0.0-1.0]
	 * @param listener
	 *            音频处理监听接口
	 */
	public AudioMixTask(String fgPath, String bgPath, String outPath,
						float fgRatio, float bgRatio, final AudioTask.AudioTaskListener listener) {
		// fgPath also becomes the base inputPath. Type 6 tags the mix callbacks.
		super(fgPath, outPath, listener);
		type = 6; // 混音
		this.fgPath = fgPath;
		this.bgPath = bgPath;
		this.fgRatio = fgRatio;
		this.bgRatio = bgRatio;
	}

	/**
	 * 设置音频格式参数
	 *
	 * @param sampleRate
	 *            采样率
	 *
	 * @param channels
	 *            声道数
	 *
	 * @param bitsPerSample
	 *            采样位深
	 */
	public void setAudioFormat(int sampleRate, int channels, int bitsPerSample) {
		// A value of zero or less is ignored and the default is kept: 16000 Hz, mono, 16-bit.
		if (sampleRate > 0)
			this.sampleRate = sampleRate;

		if (channels > 0)
			this.channels = channels;

		if (bitsPerSample > 0)
			this.bitsPerSample = bitsPerSample;
	}

	/**
	 * 设置混音文件淡入淡出点；默认无淡入淡出
	 *
	 * @param fadeBeginTime
	 *            混音文件淡入点
	 *
	 * @param fadeEndTime
	 *            混音文件淡出点
	 */
	public void setFadeTime(long fadeBeginTime, long fadeEndTime) {
		// Times are in milliseconds and both default to 0. They are turned into bytes only when
		// run executes.
		this.fadeBeginTime = fadeBeginTime;
		this.fadeEndTime = fadeEndTime;
	}

	@Override
	public void run() {
		try {
			/**
			 * 淡入淡出点
			 */
			long begin = toBytes(fadeBeginTime);
			long end = toBytes(fadeEndTime);

			// Any nonzero return is reported as error -1.
			if (AudioMix.mixAudio(fgPath, bgPath, outputPath, fgRatio, bgRatio,
					begin, end) == 0) {
				notifySuccess();
			} else {
				notifyError(-1);
			}
		} catch (Exception e) {
			if("No space left on device".equalsIgnoreCase(e.getMessage())){
				notifyError(-3);//存储空间不足
			}else{
				notifyError(-1);
			}
			e.printStackTrace();
		}
	}

	/**
	 * 时间转字节
	 * @param time 时长，单位毫秒
	 * @return 对应的字节数
	 */
	public final long toBytes(long time) {
		// Bits times ms times rate times channels, divided by 8000 (8 bits, 1000 ms). For example,
		// 16 × 1000 × 16000 × 1 / 8000 = 32000 bytes. time is a long, so the product is computed
		// as a long. The division truncates.
		return bitsPerSample * time * sampleRate * channels / 8000;
	}
}

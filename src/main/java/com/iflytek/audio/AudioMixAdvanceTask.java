/*
 * Mixes a foreground and a background audio file into one output through the native advanced mix
 * call, adding repeat, offset, blank and background-damping options to the plain mix task. Callers
 * set these through setMixParams, setDampingPercent and setBgMusicAlpha before run. Millisecond
 * values are turned into byte offsets using the parent's audio format, and the outcome goes to the
 * listener as success or an error code.
 */
package com.iflytek.audio;

import com.iflytek.audiomix.AudioMix;

/**
 * 高级混音线程
 *
 */

public class AudioMixAdvanceTask extends AudioMixTask {
	/**
	 * 前景音频扩音倍数
	 */
	private int frontTimes;
	
	/**
	 * 前景音频连续扩音时间间隔
	 */
	private long frontInterval;
	/**
	 * 背景音在前景音段前的偏移时长
	 */
	private long bgMusicBegin;
	
	/**
	 * 生成音频文件头部空白的时长
	 */
	private long beginBlank;

	/**
	 * 生成音频文件尾部空白的时长
	 */
	private long endBlank;

	/**
	 * 背景音频压低的百分比
	 */
	private long dampingPercent;
	/**
	 * 背景音频压低是否启用
	 */
	private boolean bgMusicAlpha;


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
	public AudioMixAdvanceTask(String fgPath, String bgPath, String outPath,
                               float fgRatio, float bgRatio, AudioTask.AudioTaskListener listener) {
		super(fgPath, bgPath, outPath, fgRatio, bgRatio, listener);
	}

	/**
	 * 设置其它混音参数
	 *
	 * @param frontTimes
	 *            前景音频连续扩音次数
	 *
	 * @param frontInterval
	 *            前景音频连续扩音时间间隔，单位为毫秒
	 *
	 *
	 * @param bgMusicBegin
	 *            背景音在前景音段前偏移的时长
	 *
	 * @param beginBlank
	 *            生成音频文件头部空白的时长，单位毫秒
	 *
	 * @param endBlank
	 *            生成音频文件尾部空白的时长，单位毫秒
	 */
	public void setMixParams(int frontTimes, long frontInterval,
			long bgMusicBegin, long beginBlank, long endBlank) {
		this.frontTimes = frontTimes;
		this.frontInterval = frontInterval;
		this.bgMusicBegin = bgMusicBegin;
		this.beginBlank = beginBlank;
		this.endBlank = endBlank;
	}

	@Override
	public void run() {
		try {
			// With damping on, the background ratio is scaled by the percent, so 50 and 0.8 give
			// 0.4. Time values become bytes via toBytes; 1000 ms at the default 16000 Hz, mono,
			// 16-bit is 16*1000*16000*1/8000 = 32000 bytes. An endBlank of zero or below is passed
			// unconverted. A native return of 0 means success, and any other value reports -1.
			if (AudioMix.mix2AudioSimple(
					fgPath,
					bgPath,
					outputPath,
					frontTimes,
					super.toBytes(frontInterval),
					super.toBytes(bgMusicBegin),
					fgRatio,
					bgRatio,
					this.bgMusicAlpha == true ? (float) ((this.dampingPercent * bgRatio) / 100.0f )
							: bgRatio, super.toBytes(super.fadeBeginTime),
					super.toBytes(super.fadeEndTime),
					super.toBytes(this.beginBlank),
					(this.endBlank > 0) ? super.toBytes(this.endBlank)
							: this.endBlank) == 0) {
				notifySuccess();
			} else {
				notifyError(-1);
			}
		} catch (Exception e) {
			// An exception whose message equals the no-space text, ignoring case, reports -3;
			// every other exception reports -1.
			if("No space left on device".equalsIgnoreCase(e.getMessage())){
				notifyError(-3);//存储空间不足
			}else{
				notifyError(-1);
			}			
			e.printStackTrace();
		}
	}


	/**
	 * 设置背景音压低百分比
	 *
	 * @param percent
	 *            背景音压低百分比
	 */
	public void setDampingPercent(long percent) {
		// Read by run only when setBgMusicAlpha(true) was called, as a percentage of bgRatio.
		this.dampingPercent = percent;
	}
	/**
	 * 是否开启背景音压低
	 *
	 * @param isbgmusicalpha
	 *            是否开启背景音压低
	 */
	public void setBgMusicAlpha(boolean isbgmusicalpha) {
		this.bgMusicAlpha = isbgmusicalpha;
	}

	@Override
	public String toString() {
		return "AudioMixAdvanceRunnable{" +
				"mFrontTimes=" + frontTimes +
				", mFrontInterval=" + frontInterval +
				", mBgMusicBegin=" + bgMusicBegin +
				", mBeginBlank=" + beginBlank +
				", mEndBlank=" + endBlank +
				", dampingPercent=" + dampingPercent +
				", isBgmusicAlpha=" + bgMusicAlpha +
				", mFgPath='" + fgPath + '\'' +
				", mBgPath='" + bgPath + '\'' +
				", mFgRatio=" + fgRatio +
				", mBgRatio=" + bgRatio +
				", mSampleRate=" + sampleRate +
				", mFadeBeginTime=" + fadeBeginTime +
				", mFadeEndTime=" + fadeEndTime +
				", mInPath='" + inputPath + '\'' +
				", mOutPath='" + outputPath + '\'' +
				'}';
	}
}

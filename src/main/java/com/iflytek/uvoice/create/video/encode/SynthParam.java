/*
 * Holds everything one local video synthesis needs. It is sent to the service as a Serializable
 * intent extra, so every field, including the Dubbing object, has to survive Java serialization.
 */
package com.iflytek.uvoice.create.video.encode;

import com.iflytek.domain.bean.videocreate.Dubbing;

import java.io.Serializable;

/**
 * 一次本地视频合成的参数，由VideoSynthesizer填写，交给SynthVideoService
 */
public class SynthParam implements Serializable {
	/** 模板素材目录 */
	public String videoSource;
	/** 各图片素材的文件（替换过的用替换图） */
	public String[] videoTimeline;
	/** 字幕文字 */
	public String[] videoEffects;
	/** 视频时长，毫秒 */
	public int duration;
	/** 模板配置文件 */
	public String videoTemplate;
	/** 画面宽高 */
	public int width;
	/**
	 * VideoSynthesizer always sets this to 360 and width to 640.
	 */
	public int height;
	/** 是否加水印 */
	public boolean watermark;
	/** 配音：原声、背景音乐和替换的片段 */
	public Dubbing audioSources;
	/** 输出目录（以/结尾）和最终文件名 */
	public String outputDir;
	/**
	 * outputDir + outputName is the full path of the finished MP4.
	 */
	public String outputName;
}

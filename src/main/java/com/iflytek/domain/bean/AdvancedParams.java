/*
 * Serializable holder for the advanced audio settings: voice and background volumes, background
 * fade, text looping, segment gap and a modified flag.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 高级设置：前景/背景音量、背景渐弱、文字循环、分段间隔
 */
public class AdvancedParams implements Serializable {
	public float fgmusicVolume;
	public float bgmusicVolume;
	public boolean isBgmusicAlpha;
	public boolean isTextLoop;
	public long ttsDevideDur;
	public boolean isModified;
}

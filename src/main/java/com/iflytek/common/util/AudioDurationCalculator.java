/*
 * Converts uncompressed audio bytes to milliseconds; at the default 16 kHz mono 16-bit, 32000
 * bytes give 1000 ms.
 */
package com.iflytek.common.util;

/**
 * 音频时长计算
 */
public class AudioDurationCalculator {

	public static long calcDurationMs(long byteCount) {
		return calcDurationMsWith(byteCount, 16000, 1, 16);
	}

	public static long calcDurationMsWith(long byteCount, int samplingRate, int channelCount, int bitsPerSample ) {
		return (byteCount * 8L * 1000L) / (samplingRate * channelCount * bitsPerSample);
	}
}

/*
 * Scans the device's regular codecs for an H.264 (AVC) encoder that accepts the requested frame
 * size, and picks an input color format for it. An encoder that offers YUV420Planar is returned at
 * once. Otherwise the first matching encoder is kept, together with its first listed color format.
 * If nothing matches, codecName stays null and colorFormat stays 0, so callers must check for
 * null.
 */
package com.iflytek.uvoice.create.video.encode;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * 选出能编码该尺寸H.264的编码器及其输入颜色格式；优先YUV420Planar，没有可用编码器时颜色格式为0
 */
@TargetApi(21)
public class CodecSelector {
	private String codecName;
	private int colorFormat;

	public static CodecSelector select(Context context, int width, int height) {
		CodecSelector selector = new CodecSelector();
		// REGULAR_CODECS leaves out codecs meant only for tunneled or secure playback, and
		// MediaCodecList needs API 21, hence the TargetApi annotation.
		MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
		for (MediaCodecInfo info : infos) {
			if (!info.isEncoder()) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				if (!MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
					continue;
				}
				MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
				// When a codec reports no video capabilities, the size check is skipped and the
				// codec is still considered.
				if (caps.getVideoCapabilities() != null && !caps.getVideoCapabilities().isSizeSupported(width, height)) {
					continue;
				}
				for (int format : caps.colorFormats) {
					// The first encoder in list order that offers planar YUV420 wins, even if an
					// earlier encoder was already kept as the fallback.
					if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
						selector.codecName = info.getName();
						selector.colorFormat = format;
						return selector;
					}
				}
				// Only the first matching encoder becomes the fallback; later matches without the
				// planar format do not replace it.
				if (selector.codecName == null && caps.colorFormats.length > 0) {
					selector.codecName = info.getName();
					selector.colorFormat = caps.colorFormats[0];
				}
			}
		}
		return selector;
	}

	public int getColorFormat() {
		return colorFormat;
	}

	public String getCodecName() {
		return codecName;
	}
}

/*
 * Rearranges one YUV 4:2:0 frame, a luma plane followed by interleaved chroma byte pairs, into the
 * layout an encoder's color format expects. setSize fixes the frame geometry, setColorFormat or
 * setPlanar picks planar or semi-planar output, and setVFirst and setPadding describe the chroma
 * order and a gap after the luma. convert then works from that state and reuses one scratch buffer
 * across calls. It only rearranges bytes while width and height still equal the values given to
 * setSize.
 */
package com.iflytek.uvoice.create.video.encode;

import android.media.MediaCodecInfo;

public class FrameConverter {
	private int width;
	private int height;
	private int originalWidth;
	private int originalHeight;
	private int pixelCount;
	private byte[] buffer;
	private boolean planar;
	private int padding;
	private boolean vFirst = false;

	/**
	 * Call this before convert. It also resets width and height, so a later setWidth or setHeight
	 * with a different value makes convert skip rearranging. Example: 640x480 gives pixelCount
	 * 307200.
	 */
	public void setSize(int width, int height) {
		originalHeight = height;
		originalWidth = width;
		this.height = originalHeight;
		this.width = originalWidth;
		pixelCount = originalWidth * originalHeight;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setPlanar(boolean planar) {
		this.planar = planar;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	/**
	 * A format not listed here leaves planar as it was.
	 */
	public void setColorFormat(int colorFormat) {
		switch (colorFormat) {
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
				setPlanar(true);
				break;
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
			case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
				setPlanar(false);
				break;
		}
	}

	public void setVFirst(boolean vFirst) {
		this.vFirst = vFirst;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPadding() {
		return padding;
	}

	public boolean isPlanar() {
		return planar;
	}

	public boolean isVFirst() {
		return vFirst;
	}

	public byte[] convert(byte[] data) {
		byte[] result = data;
		// The scratch buffer holds a whole frame plus padding, for example 640*480*3/2 = 460800
		// bytes with padding 0. It is reallocated only when that size changes.
		if (buffer == null || buffer.length != height * 3 * width / 2 + padding) {
			buffer = new byte[height * 3 * width / 2 + padding];
		}
		if (!planar) {
			if (height == originalHeight && width == originalWidth) {
				if (!vFirst) {
					// swap each interleaved chroma byte pair in place
					for (int i = pixelCount; i < pixelCount + pixelCount / 2; i =
							i + 2) {
						// buffer[0] serves as the temporary byte for each swap, so the rest of the
						// scratch buffer is untouched.
						buffer[0] = data[i + 1];
						data[i + 1] = data[i];
						data[i] = buffer[0];
					}
				}
				// With padding the result is the scratch buffer laid out as luma, then the padding
				// gap, then chroma. Without padding, data itself is returned, with its chroma
				// swapped in place when vFirst is false.
				if (padding > 0) {
					System.arraycopy(data, 0, buffer, 0, pixelCount);
					System.arraycopy(data, pixelCount, buffer, pixelCount +
							padding, pixelCount / 2);
					result = buffer;
				}
			}
		} else {
			if (height == originalHeight && width == originalWidth) {
				// split the interleaved chroma bytes into two separate planes
				if (!vFirst) {
					// For each of the pixelCount/4 pairs, the second byte goes to the first plane
					// and the first byte to the second plane; the vFirst branch keeps the pair
					// order instead.
					for (int i = 0; i < pixelCount / 4; i = i + 1) {
						buffer[i] = data[pixelCount + i * 2 + 1];
						buffer[pixelCount / 4 + i] = data[pixelCount + i * 2];
					}
				} else {
					for (int i = 0; i < pixelCount / 4; i = i + 1) {
						buffer[i] = data[pixelCount + i * 2];
						buffer[pixelCount / 4 + i] = data[pixelCount + i * 2 + 1];
					}
				}
				if (padding == 0) {
					// With no padding, the two planes are copied back over the chroma region of
					// data, so the caller's array is changed and then returned.
					System.arraycopy(buffer, 0, data, pixelCount, pixelCount / 2);
				} else {
					// The planes are moved behind the padding before the luma overwrites them.
					System.arraycopy(buffer, 0, buffer, pixelCount + padding,
							pixelCount / 2);
					System.arraycopy(data, 0, buffer, 0, pixelCount);
					result = buffer;
				}
			}
		}
		return result;
	}
}

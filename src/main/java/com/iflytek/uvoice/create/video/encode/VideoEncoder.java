/*
 * Renders frames with the native MovUser video maker and encodes them with MediaCodec into a raw
 * H.264 (AVC) stream, appending each encoded buffer to the output file. start chooses and
 * configures a codec. synthesize then pulls frames one at a time and feeds each through
 * encodeFrame. After the last frame it drains the codec with an end-of-stream marker and stops it.
 * Key frames are written with the stored codec config data in front. synthesize relies on a
 * successful start, because it uses both codec and context.
 */
package com.iflytek.uvoice.create.video.encode;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.iflytek.common.util.FileUtil;
import com.iflytek.fastcv.MovUser;
import com.iflytek.uvoice.service.SynthVideoService;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(16)
public class VideoEncoder {
	private MediaCodec codec;
	private ProgressListener progressListener;
	private int bitRate;
	private int frameRate;
	private byte[] configData = null;
	private String outputPath;
	private Context context;

	public interface ProgressListener {
		void onProgress(int progress);
	}

	/**
	 * Only a codec reporting COLOR_FormatYUV420Planar is used; any other choice, or a creation
	 * error, returns false and leaves codec unset. The encoder runs at 25 fps and 1,000,000 bit/s,
	 * with a key frame interval of 1 second.
	 */
	public boolean start(Context context, int width, int height, ProgressListener listener) {
		boolean result = false;
		this.context = context;
		frameRate = 25;
		bitRate = 1000000;
		progressListener = listener;
		CodecSelector codecSelector = CodecSelector.select(context, width, height);
		if (codecSelector.getColorFormat() == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
			try {
				codec = MediaCodec.createByCodecName(codecSelector.getCodecName());
				MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
				mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
				mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
				mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, codecSelector.getColorFormat());
				mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
				codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				codec.start();
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Needs codec from a successful start. Afterwards codec is null, so start must run again
	 * before another synthesize.
	 */
	public void stop() {
		codec.stop();
		codec.release();
		codec = null;
	}

	/**
	 * Returns 0 after encoding, or -1 when the native maker returns no handle; the codec is
	 * stopped in both cases. Frames that come back null or empty are skipped.
	 */
	public int synthesize(SynthParam params, float ratio, String destPath) {
		this.outputPath = destPath;
		int result = 0;
		long time = System.currentTimeMillis();
		long handle = MovUser.VideoMakeInit(params.videoSource, params.videoTimeline, params.videoEffects, params.width, params.height, params.duration
				, SynthVideoService.getWatermarkPath(context, params.watermark), params.watermark, ratio);
		if (handle != 0) {
			int frameCount = MovUser.GetVideoFrameCount(handle);
			Log.e("", "frameCount = " + frameCount);
			if (frameCount > 0) {
				for (int i = 0; i < frameCount; ++i) {
					// Progress is reported on every fifth frame as a percentage, for example frame
					// 50 of 200 gives 25.
					if (progressListener != null && i % 5 == 0) {
						progressListener.onProgress((int) ((float) i / frameCount * 100));
					}
					byte[] buffer = MovUser.VideoFrameMake(handle, true, i);
					if (buffer != null && buffer.length > 0) {
						try {
							// MediaCodec timestamps are in microseconds, so nanoTime is divided by
							// 1000.
							encodeFrame(buffer, System.nanoTime() / 1000);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			try {
				drainEndOfStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			MovUser.VideoMakeUninit(handle);
			Log.e("", "synth time = " + (System.currentTimeMillis() - time));
			stop();
		} else {
			result = -1;
			stop();
		}
		return result;
	}

	private void encodeFrame(byte[] frameData, long ptsUs) throws IOException {
		// Waits without limit (timeout -1) for a free input buffer, then collects only the output
		// that is already ready (timeout 0), so output can lag behind input until the final drain.
		int inBufferIndex = codec.dequeueInputBuffer(-1);
		if (inBufferIndex >= 0) {
			ByteBuffer inBuffer = inputBuffer(inBufferIndex);
			inBuffer.clear();
			inBuffer.put(frameData);
			codec.queueInputBuffer(inBufferIndex, 0, frameData.length, ptsUs, 0);
		}
		ByteBuffer outBuffer;
		MediaCodec.BufferInfo mediaInfo = new MediaCodec.BufferInfo();
		int outIndex = codec.dequeueOutputBuffer(mediaInfo, 0);
		while (outIndex >= 0) {
			outBuffer = outputBuffer(outIndex);
			byte[] buffer = new byte[mediaInfo.size];
			outBuffer.get(buffer);
			if (mediaInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
				configData = new byte[buffer.length];
				configData = buffer;
			} else if (mediaInfo.flags % 8 == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
				// key frames are written with the codec config data in front
				byte[] keyframe = new byte[buffer.length + configData.length];
				System.arraycopy(configData, 0, keyframe, 0, configData.length);
				System.arraycopy(buffer, 0, keyframe, configData.length, buffer.length);
				FileUtil.writeBytes(keyframe, 0, keyframe.length, outputPath, true);
			} else if (mediaInfo.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
				FileUtil.writeBytes(buffer, 0, buffer.length, outputPath, true);
			}
			codec.releaseOutputBuffer(outIndex, false);
			outIndex = codec.dequeueOutputBuffer(mediaInfo, 0);
			Log.e("encoder", "outIndex-->" + outIndex);
		}
	}

	/**
	 * Queues an empty input buffer flagged as end-of-stream. It then blocks on output until the
	 * buffer carrying that flag arrives, writing every non-empty buffer on the way. Negative
	 * indexes, such as format or buffer-set changes, are skipped.
	 */
	private void drainEndOfStream() throws IOException {
		int inBufferIndex = codec.dequeueInputBuffer(-1);
		if (inBufferIndex >= 0) {
			codec.queueInputBuffer(inBufferIndex, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		}
		MediaCodec.BufferInfo mediaInfo = new MediaCodec.BufferInfo();
		while (true) {
			int outIndex = codec.dequeueOutputBuffer(mediaInfo, -1);
			if (outIndex < 0) {
				continue;
			}
			ByteBuffer outBuffer = outputBuffer(outIndex);
			byte[] buffer = new byte[mediaInfo.size];
			outBuffer.get(buffer);
			if ((mediaInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
				configData = buffer;
			} else if ((mediaInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0 && configData != null) {
				byte[] keyframe = new byte[buffer.length + configData.length];
				System.arraycopy(configData, 0, keyframe, 0, configData.length);
				System.arraycopy(buffer, 0, keyframe, configData.length, buffer.length);
				FileUtil.writeBytes(keyframe, 0, keyframe.length, outputPath, true);
			} else if (buffer.length > 0) {
				FileUtil.writeBytes(buffer, 0, buffer.length, outputPath, true);
			}
			codec.releaseOutputBuffer(outIndex, false);
			if ((mediaInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				break;
			}
		}
	}

	/**
	 * From API 21 each buffer is fetched by index; older versions index into the codec's buffer
	 * array.
	 */
	private ByteBuffer outputBuffer(int index) {
		if (Build.VERSION.SDK_INT >= 21) {
			return codec.getOutputBuffer(index);
		} else {
			return codec.getOutputBuffers()[index];
		}
	}

	private ByteBuffer inputBuffer(int index) {
		if (Build.VERSION.SDK_INT >= 21) {
			return codec.getInputBuffer(index);
		} else {
			return codec.getInputBuffers()[index];
		}
	}
}

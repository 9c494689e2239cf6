/*
 * Streams raw PCM from a StreamSource into an Android AudioTrack. setSource derives the duration
 * from the source's format and byte length, configures the track with an end marker and a 10 ms
 * notification period, and starts a thread running run, which copies source buffers into the track
 * until the source runs dry or stop interrupts it. Completion reaches the listener through
 * notifyComplete, from the end marker or from delayed handler messages, and the completed flag
 * limits it to one call per setSource. positionMs advances by 10 ms per periodic notification.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlayerListener;
import com.iflytek.musicplayer.StreamSource.StreamInfo;

import java.io.IOException;

public class PcmPlayer extends BasePlayer implements AudioTrack.OnPlaybackPositionUpdateListener, Runnable {

	private StreamInfo pcmFormat;
	private AudioTrack audioTrack;
	private StreamSource source;

	private int durationMs = 0;
	private int bufferSize = 0;
	private byte[] buffer = null;
	private int positionMs = 0;
	private PlaybackState state = PlaybackState.UNINIT;

	private Thread playThread;
	private boolean writePaused = false;
	private int notifyPeriod;
	private PlayerListener listener;
	/**
	 * Set by the first notifyComplete and cleared by setSource, so the listener gets one onCompletion
	 * per setSource even when the marker and timers all fire.
	 */
	private boolean completed = false;

	@Override
	public boolean supportsType(PlayerType type) {
		return type == PlayerType.TypePCM;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void init(Context context) {
		state = PlaybackState.READY;
	}

	@Override
	public void release() {
		stop();
	}

	/**
	 * Message 0 forces completion; setSource and onPeriodicNotification post it as a fallback to
	 * the end marker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				notifyComplete();
			}
		}
	};

	@Override
	public int setSource(MediaSource src) {
		// PCM audio data stream
		if (src == null) {
			return -1;
		}
		this.completed = false;

		state = PlaybackState.OPENING;
		if (listener != null)
			listener.onOpening();

		source = (StreamSource) src;

		this.positionMs = source.getAvailable();

		pcmFormat = source.getInfo();
		if (pcmFormat == null)
			return -1;

		// For a PcmFileSource this is the file length in bytes.
		long fileLen = source.getPosition();

		if (pcmFormat.channels == 2) { // Stereo
			fileLen /= 2;
		}
		// The channel count was divided out above. With
		// 16-bit, 16000 Hz and 320000 bytes: 320000*1000*8 / (16*16000) = 10000 ms.
		durationMs = (int) ((fileLen * 1000 * 8) / (pcmFormat.bitsPerSample * pcmFormat.sampleRate));
		Logger.debug("devlog", "PCM数据长度：" + fileLen);
		Logger.debug("devlog", "PCM bits: " + pcmFormat.bitsPerSample);
		Logger.debug("devlog", "PCM 采样率：" + pcmFormat.sampleRate);
		Logger.debug("devlog", "PCM 时长： " + durationMs / 1000);

		if (durationMs / 1000 <= 0) { // 处理播放时长为0的情况，启动定时器强制调用播放完成的回调
			handler.sendEmptyMessageDelayed(0, 1000);
		}

		// When under a second is left, completion is scheduled for when the remaining time runs
		// out; with durationMs 800 and positionMs 0 it fires after 800 ms.
		if (durationMs - positionMs < 1000) {
			handler.sendEmptyMessageDelayed(0, durationMs - positionMs);
		}

		if (pcmFormat.bitsPerSample != 16 && pcmFormat.bitsPerSample != 8) {
			Logger.info("PCMPlayer", "注意：可能比特率传递错了，应该传递8或者16");
		}

		// Configure audio play
		configureTrack();

		state = PlaybackState.PLAYING;
		if (listener != null)
			listener.onStart();

		// Start play thread
		playThread = new Thread(this);
		playThread.start();
		return 0;
	}

	@Override
	public boolean pause() {
		// Besides pausing the track, the PAUSED state makes the run loop sleep instead of writing.
		if (state == PlaybackState.PLAYING) {
			state = PlaybackState.PAUSED;

			try {
				audioTrack.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (listener != null) {
				listener.onPause();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean resume() {
		if (state == PlaybackState.PAUSED) {

			audioTrack.play();
			state = PlaybackState.PLAYING;
			if (listener != null) {
				listener.onResume();
			}
			return true;
		}
		return false;
	}

	@Override
	public int seek(int ms) {
		// Converts milliseconds to a byte offset as ms * bits * channels * rate / 8000; 1000 ms of
		// 16-bit mono at 16000 Hz gives 32000 bytes.
		long pos = (int) ((long) ms * pcmFormat.bitsPerSample * pcmFormat.channels * pcmFormat.sampleRate / 8000);
		positionMs = ms;
		source.seek(pos);
		return 0;
	}

	@Override
	public int stop() {
		// Pending completion messages are dropped first so a stopped source is not reported as
		// complete.
		handler.removeMessages(0);

		try {
			if (audioTrack != null) {
				try {
					audioTrack.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The track is not released here; the play thread releases the reference it
				// captured once its loop ends.
				audioTrack = null;
			}

			if (playThread != null) {
				playThread.interrupt();
				playThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (source != null) {
			try {
				source.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			source = null;
		}

		state = PlaybackState.READY;
		if (listener != null) {
			listener.onStop(false);
		}
		return 0;
	}

	@Override
	public PlaybackState getState() {
		return state;
	}

	@Override
	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	private int configureTrack() {
		int channel = pcmFormat.channels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO
				: AudioFormat.CHANNEL_CONFIGURATION_STEREO;

		// support 16 bits or 8 bits, default is 16 bit
		int type = pcmFormat.bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;

		// Each read fills a buffer of the minimum size, while the track itself gets twice that.
		bufferSize = AudioTrack.getMinBufferSize(pcmFormat.sampleRate, channel, type);
		buffer = new byte[bufferSize];

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, pcmFormat.sampleRate, channel, type, bufferSize * 2,
				AudioTrack.MODE_STREAM);

		// set least notify period and marker
		notifyPeriod = pcmFormat.sampleRate * 10 / 1000;

		// The period is the frame count of 10 ms, e.g. 160 at 16000 Hz, matching the 10 ms step in
		// onPeriodicNotification.
		audioTrack.setPositionNotificationPeriod(notifyPeriod);
		// The marker sits at the frame count of the whole duration; 16000 Hz and 10000 ms give
		// 160000. The long cast keeps sampleRate * durationMs from overflowing int.
		int period = (int) (((long) pcmFormat.sampleRate) * durationMs / 1000);
		audioTrack.setNotificationMarkerPosition(period);
		audioTrack.setPlaybackPositionUpdateListener(this);

		onTrackReady();
		return 0;
	}

	/**
	 * Works on a captured track because stop nulls the field. The first buffer goes in before play
	 * so the track starts with data; the loop ends when read returns 0 or less, playThread is
	 * cleared, or the thread is interrupted.
	 */
	public void run() {
		final AudioTrack track = audioTrack;
		try {
			int size = source.read(buffer);
			track.write(buffer, 0, size);
			track.play();
			size = source.read(buffer);

			while (size > 0 && playThread != null && !Thread.interrupted()) {
				try {
					if (writePaused) {
						Thread.sleep(10);
						continue;
					}
					Thread.sleep(0);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					break;
				}

				synchronized (this) {
					if (track == null) {
						break;
					}
					track.write(buffer, 0, size);
				}
				size = source.read(buffer);

				// Waits here while paused; an interrupt during this sleep ends the loop through
				// the outer catch.
				while (state == PlaybackState.PAUSED) {
					Thread.sleep(100);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (track != null) {
			track.release();
		}
	}

	public void onMarkerReached(AudioTrack track) {
		Logger.info("devlog", "play complete1");
		state = PlaybackState.READY;

		notifyComplete();
	}

	public void onPeriodicNotification(AudioTrack track) {
		// Each periodic callback is 10 ms of audio; within the last second every callback posts
		// another message, and notifyComplete clears them all.
		positionMs += 10;
		// Same fallback as in setSource: once within a second of the end, completion is forced one
		// second later.
		if (durationMs - positionMs <= 1000) { // 检测播放完成的暗桩
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	public void onEvent(int left, int max) {

		onTrackReady();
	}

	@Override
	public int getPosition() {
		return positionMs;
	}

	@Override
	public int getDuration() {
		return durationMs;
	}

	private void onTrackReady() {

	}

	/**
	 * Sets READY every time but calls onCompletion only once per setSource and only with a
	 * listener set; removing message 0 cancels the remaining fallback timers.
	 */
	private void notifyComplete() {
		state = PlaybackState.READY;
		if (listener != null && completed == false) {
			completed = true;
			listener.onCompletion();

			Logger.info("devlog", "play complete");
		}
		handler.removeMessages(0);
	}

	/**
	 * rate is a percentage of the source length: 320000 bytes at 25 seeks to byte 80000 and sets
	 * positionMs to 2500 of 10000. An odd offset is raised by one to stay on a 2-byte boundary, so
	 * 99 becomes 100.
	 */
	@Override
	public int setRate(int rate) {
		long position = (long) source.getPosition() * rate / 100;
		if (position % 2 != 0)
			position += 1;
		source.seek(position);
		positionMs = durationMs * rate / 100;
		return 0;
	}

}

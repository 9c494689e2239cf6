/*
 * Plays an IflyTtsSource through a TtsPlayer2 speech engine and, when the source has a non-blank
 * cache key, a MediaPlayerWrapper that plays background music opened by that key. engineListener
 * and playerListener merge both sets of callbacks into one outer listener, and a Handler orders
 * the two: message 1 loads speech after the music has started, and message 2 reports completion
 * and stops the music. Most methods branch on isAudioPlayerActive to pick the combined path or
 * speech alone.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.common.util.StringUtil;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlayerListener;

public class TtsPlayer extends BasePlayer {

	private TtsPlayer2 ttsEngine;
	private MediaPlayerWrapper audioPlayer;
	private PlayerListener listener;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// start local tts player
				ttsEngine.load(currentSource);
				break;
			case 2:
				// tts completed and stop audio player
				if (listener != null) {
					listener.onCompletion();
				}
				stopAudio();
				break;
			}
		}
	};
	private IflyTtsSource currentSource = null;

	private PlayerListener engineListener = new PlayerListener() {

		@Override
		public void onSeek(int time) {
			if (listener != null) {
				listener.onSeek(time);
			}
		}

		@Override
		public void onPrepared() {
			if (listener != null) {
				listener.onPrepared();
			}

			// disable local tts, select audio player
			if (isAudioPlayerActive() == true && !"local".equals(currentSource.engineType)) {
				audioPlayer.open(currentSource.getCacheKey());
			}
		}

		@Override
		public void onPause() {
			// local tts paused
			if (isAudioPlayerActive() == false && listener != null) {
				listener.onPause();
			}
		}

		@Override
		public void onResume() {
			// local tts resume
			if (isAudioPlayerActive() == false && listener != null) {
				listener.onStart();
			}
		}

		@Override
		public void onStop(boolean b) {
			if (listener != null) {
				listener.onStop(false);
			}
		}

		@Override
		public void onStart() {
			// local tts started
			if (isAudioPlayerActive() == false && listener != null) {
				listener.onStart();
			}
		}

		@Override
		public void onOpening() {
		}

		@Override
		public void onError(int error) {
			if (listener != null) {
				listener.onError(error);
			}
			stopAudio();
		}

		@Override
		public void onCompletion() {
			// With music, completion waits endMs after speech ends, e.g. 3000 ms before message 2
			// reports it and stops the music; without music it is reported at once. onBufferEnd
			// goes out immediately either way.
			if (isAudioPlayerActive() == true) {
				handler.sendEmptyMessageDelayed(2, currentSource.getEndMs());
			} else {
				if (listener != null) {
					listener.onCompletion();
				}
			}
			if (listener != null) {
				listener.onBufferEnd();
			}
		}

		@Override
		public void onBufferingUpdate(int percent) {
		}

		@Override
		public void onBufferStart() {
		}

		@Override
		public void onBufferEnd() {
		}
	};

	@Override
	public boolean supportsType(PlayerType type) {
		return type == PlayerType.TypeIFLYTTS;
	};

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void init(Context context) {
		// Each init replaces the speech engine, and PlayerManager calls init on every selection,
		// while the music player is made once and kept.
		if (ttsEngine != null) {
			ttsEngine.release();
			ttsEngine = null;
		}
		ttsEngine = new TtsPlayer2(context);
		ttsEngine.setListener(engineListener);
		if (audioPlayer == null) {
			audioPlayer = new MediaPlayerWrapper();
			audioPlayer.setListener(playerListener);
		}
		
	}

	@Override
	public void release() {
		// Pending messages go first, so a delayed message 1 cannot call load on the engine
		// released below.
		handler.removeCallbacksAndMessages(null);
		if (ttsEngine != null) {
			ttsEngine.release();
			ttsEngine = null;
		}
		if (audioPlayer != null) {
			audioPlayer.stop(true);
			audioPlayer.release();
			audioPlayer = null;
		}
	}

	@Override
	public int setSource(MediaSource src) {
		// Returns -2 for an unsupported type and -5 before init has made an engine.
		if (!supportsType(src.getMediaType())) {
			Log.e("TTSMediaPlayer", "播放器不兼容");
			return -2;
		}
		if (ttsEngine == null) {
			Log.e("TTSMediaPlayer", "你还没有调用create方法，不能使用");
			return -5;
		}
		this.currentSource = (IflyTtsSource) src;
		// With music, a "local" source opens the music first and starts speech from message 1; any
		// other source loads speech first and opens music in onPrepared.
		if (isAudioPlayerActive()) {
			float volume = currentSource.getBgMusicVolume();
			audioPlayer.setVolume(volume, volume);
			if ("local".equals(currentSource.engineType)) {
				audioPlayer.open(currentSource.getCacheKey());
			} else {
				ttsEngine.load(currentSource);
			}
		} else {
			ttsEngine.load(currentSource);
		}
		return 0;
	}

	/**
	 * Depends on the source set by setSource, so its answer changes with each source.
	 */
	private boolean isAudioPlayerActive() {
		// 如果已经开启了cache的话就用audioPlayer播放，否则只用TTS播放
		return audioPlayer != null && currentSource != null && StringUtil.isNotBlank(currentSource.getCacheKey());
	}

	private void stopAudio() {
		if (audioPlayer != null) {
			audioPlayer.stop(true);
		}
	}

	@Override
	public boolean pause() {
		// When music is loading or playing but the engine is not yet speaking, pause acts as a
		// stop, reported as onStop(true) and returning true.
		if (isAudioPlayerActive()
				&& (audioPlayer.getState() == PlaybackState.PLAYING || audioPlayer.getState() == PlaybackState.OPENING || audioPlayer.getState() == PlaybackState.PREPARE)
				&& ttsEngine != null && ttsEngine.getState() != PlaybackState.PLAYING) {
			// 用audioPlayer播放时，在等待音频数据的状态下，则认为无法暂停，这时触发停止，使下次重新进入
			ttsEngine.stop();
			audioPlayer.stop(true);
			handler.removeCallbacksAndMessages(null);
			if (listener != null) {
				listener.onStop(true);
			}
			return true;
		}

		// Otherwise each part that is playing is paused; a part that is idle or inactive counts as
		// success, and the short-circuit calls audioPlayer.pause only when music is active and
		// PLAYING.
		boolean ret = true;
		if (ttsEngine != null && ttsEngine.getState() == PlaybackState.PLAYING) {
			ret &= ttsEngine.pause();
		}
		ret &= (isAudioPlayerActive() == false || audioPlayer.getState() != PlaybackState.PLAYING || audioPlayer.pause());
		return ret;
	}

	@Override
	public boolean resume() {
		boolean ret = true;
		if (ttsEngine != null && ttsEngine.getState() == PlaybackState.PAUSED) {
			ret &= ttsEngine.resume();
		}
		ret &= (isAudioPlayerActive() == false || audioPlayer.getState() != PlaybackState.PAUSED || audioPlayer.resume());
		return ret;
	}

	@Override
	public int seek(int ms) {
		return 0;
	}

	@Override
	public int stop() {
		if (ttsEngine != null)
			ttsEngine.stop();
		if (isAudioPlayerActive()) {
			audioPlayer.stop(true);
		}
		handler.removeCallbacksAndMessages(null);
		return 0;
	}

	@Override
	public PlaybackState getState() {
		// The music player's state wins while it is OPENING, PREPARE, PLAYING or PAUSED; otherwise
		// the engine's state, or UNINIT before init.
		return isAudioPlayerActive()
				&& (audioPlayer.getState() == PlaybackState.OPENING || audioPlayer.getState() == PlaybackState.PREPARE
						|| audioPlayer.getState() == PlaybackState.PLAYING || audioPlayer.getState() == PlaybackState.PAUSED) ? audioPlayer
				.getState() : (ttsEngine != null) ? ttsEngine.getState() : PlaybackState.UNINIT;
	}

	@Override
	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public int getDuration() {

		return 0;
	}

	@Override
	public int getPosition() {
		return 0;
	}

	/**
	 * The value goes to the engine's seek; when that succeeds and music is active but not playing,
	 * the music resumes too.
	 */
	@Override
	public int setRate(int seek) {
		if (ttsEngine != null) {
			if (ttsEngine.seek(seek) && isAudioPlayerActive() && !audioPlayer.isPlaying()) {
				audioPlayer.resume();
			}
		}

		return 0;
	}

	private MediaPlayerWrapper.PlayerListener playerListener = new PlayerListener() {

		@Override
		public void onSeek(int time) {

		}

		@Override
		public void onPrepared() {
		}

		@Override
		public void onPause() {
			if (listener != null) {
				listener.onPause();
			}
		}

		@Override
		public void onResume() {
			if (listener != null) {
				listener.onStart();
			}
		}

		@Override
		public void onStop(boolean b) {

		}

		@Override
		public void onStart() {
			if (listener != null) {
				listener.onStart();
			}

			// Speech for a "local" source starts startMs plus 1000 ms after the music starts, e.g.
			// 3000 ms for startMs 2000, unless the engine is already speaking.
			if (isAudioPlayerActive() == true && "local".equals(currentSource.engineType)) {
				if (ttsEngine.isSpeaking() == false) {
					handler.sendEmptyMessageDelayed(1, currentSource.getStartMs() + 1000);
				}
			}
		}

		@Override
		public void onOpening() {
		}

		@Override
		public void onError(int error) {

		}

		@Override
		public void onCompletion() {
			// If speech is still running when the music ends, the music is stopped and reopened
			// with the same volume, so it repeats under the speech.
			if (ttsEngine != null && ttsEngine.isSpeaking()) {
				audioPlayer.stop(true);
				float volume = currentSource.getBgMusicVolume();
				audioPlayer.setVolume(volume, volume);
				audioPlayer.open(currentSource.getCacheKey());
			}
		}

		@Override
		public void onBufferingUpdate(int percent) {

		}

		@Override
		public void onBufferStart() {
		}

		@Override
		public void onBufferEnd() {
		}
	};
}

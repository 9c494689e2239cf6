/*
 * Plays a local TTS source on primaryPlayer and, when the source has a non-blank cache key, a
 * background track on secondaryPlayer at the source's background volume. init must run before
 * setSource, which otherwise returns -5. In background mode, setSource opens the background first,
 * and a delayed handler message opens the speech. When the speech completes, a second delayed
 * message reports completion and then stops the background. SecondaryListener reopens the
 * background each time it ends while the speech is still playing, so the background loops under
 * the speech.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.common.util.StringUtil;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlayerListener;

/**
 * Plays current.getName() on primaryPlayer. When a cache key is set, it also plays that key on
 * secondaryPlayer at volume getBgMusicVolume().
 */
public class LocalTtsPlayer extends BasePlayer {
	private Context context;
	private MediaPlayerWrapper primaryPlayer;
	private MediaPlayerWrapper secondaryPlayer;
	private PlayerListener listener;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this player. what=1 is
	 * posted by setSource and what=2 by PrimaryListener.onCompletion.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				// Opens current's name, so it always uses the source set most recently, even if
				// the message was queued earlier.
				primaryPlayer.open(current.getName());
				break;
			case 2:
				if (listener != null) {
					listener.onCompletion();
				}
				// Runs after the listener is told of completion, so the background stops only once
				// the post-speech delay of getEndMs() has passed.
				stopSecondary();
				break;
			}
		}
	};
	
	@Override
	public boolean supportsType(PlayerType type) {
		// A null type is rejected, and only TypeLOCALTTS is accepted.
		if (type == null)
			return false;
		switch (type) {
			case TypeLOCALTTS:
				return true;
		}
		return false;
	}
	
	@Override
	public boolean isStreaming() {
		return false;
	}
	
	@Override
	public void init(Context context) {
		this.context = context;
		// Existing wrappers are kept, so calling init again reuses the same two players and
		// listeners.
		if (primaryPlayer == null) {
			primaryPlayer = createPlayer(new PrimaryListener());
		}

		if (secondaryPlayer == null) {
			secondaryPlayer = createPlayer(new SecondaryListener());
		}
	}
	
	private MediaPlayerWrapper createPlayer(PlayerListener l) {
		MediaPlayerWrapper p = new MediaPlayerWrapper();
		p.setListener(l);
		return p;
	}
	
	@Override
	public void release() {
		// Pending messages are dropped first so that a delayed open (what=1) cannot reach
		// primaryPlayer after it is set to null here.
		handler.removeCallbacksAndMessages(null);
		if (primaryPlayer != null) {
			primaryPlayer.stop(true);
			primaryPlayer.release();
			primaryPlayer = null;
		}
		
		if (secondaryPlayer != null) {
			secondaryPlayer.stop(true);
			secondaryPlayer.release();
			secondaryPlayer= null;
		}

	}
	
	/**
	 * Set by setSource and read later by the handler and by both listeners, which run after
	 * setSource has returned.
	 */
	private LocalTtsSource current = null;
	
	@Override
	public int setSource(MediaSource source) {
		
		if (false == supportsType(source.getMediaType())) {
			Log.e("CacheStreamPlayer", "播放器不兼容");
			return -2;
		}
		
		if (primaryPlayer == null) {
			Log.e("CacheStreamPlayer", "你还没有调用create方法，不能使用");
			return -5;
		}
		
		LocalTtsSource s = (LocalTtsSource)source;
		// Clears a delayed open or completion queued for the previous source, so it cannot fire
		// against this one.
		handler.removeCallbacksAndMessages(null);
		current = s;
		
		int ret = 0;
		
		// With a cache key, the secondary opens first and the primary follows after getStartMs()
		// + 5000 ms. For example, 3000 gives 8000 ms.
		if(isSecondaryReady()) {
			float volume = current.getBgMusicVolume();			
			secondaryPlayer.setVolume(volume, volume);
			secondaryPlayer.open(current.getCacheKey());	
			handler.sendEmptyMessageDelayed(1, current.getStartMs()+5000);
		} else {			
			String sn = current.getName();			
			primaryPlayer.open(sn);
		}
		
		return ret;
	}
	
	private boolean isSecondaryReady() {
		// Decides background mode everywhere in this class: it needs the secondary player, a
		// current source and a non-blank cache key.
		return secondaryPlayer != null && current != null &&
			StringUtil.isNotBlank(current.getCacheKey());		
	}

	@Override
	public boolean pause() {
		// A player that is not PLAYING is skipped and counts as success, so false means one of the
		// pause calls itself failed.
		boolean ret1 = true;
        if(primaryPlayer != null && primaryPlayer.getState() == PlaybackState.PLAYING) {
        	ret1 = primaryPlayer.pause();
		}

		boolean ret2 = true;
		if(isSecondaryReady() && secondaryPlayer.getState() == PlaybackState.PLAYING) {
			ret2 = secondaryPlayer.pause();
		}

		return ret1 && ret2;
	}
	
	@Override
	public boolean resume() {
		boolean ret1 = true;
        if(primaryPlayer != null && primaryPlayer.getState() == PlaybackState.PAUSED) {
        	ret1 = primaryPlayer.resume();
        }

		boolean ret2 = true;
		// Unlike pause, this does not check for a cache key, so the secondary is resumed whenever
		// it is PAUSED.
		if(secondaryPlayer != null && secondaryPlayer.getState() == PlaybackState.PAUSED) {
			ret2 = secondaryPlayer.resume();
		}

		return ret1 && ret2;
	}

	@Override
	public int seek(int position) {
		if (primaryPlayer != null) {
			primaryPlayer.seek(position, true);
			// After the speech seeks, a stopped or paused background is restarted so both tracks
			// play again.
			if(isSecondaryReady() && !secondaryPlayer.isPlaying()) {
				secondaryPlayer.resume();
			}
		}
		return 0;
	}
	
	@Override
	public int setRate(int rate) {
		return 0;
	}
	
	@Override
	public int stop() {
		// Drops queued messages so a pending open or completion does not fire after stop.
		handler.removeCallbacksAndMessages(null);
		if (primaryPlayer != null) primaryPlayer.stop(true);
		if(isSecondaryReady()) secondaryPlayer.stop(true);
		return 0;
	}
	
	@Override
	public void onEvent(int nID, int nArg) {
		super.onEvent(nID, nArg);	
	}
	
	@Override
	public PlaybackState getState() {
		// While the background is active, its state is reported, so during the startMs+5000
		// lead-in the caller sees the background's OPENING/PLAYING. Otherwise the primary's state
		// is used, or UNINIT before init.
		return isSecondaryReady() && (secondaryPlayer.getState() == PlaybackState.OPENING ||
				secondaryPlayer.getState() == PlaybackState.PREPARE ||
				secondaryPlayer.getState() == PlaybackState.PLAYING ||
				secondaryPlayer.getState() == PlaybackState.PAUSED) ? 
						secondaryPlayer.getState() : primaryPlayer != null ? primaryPlayer.getState() : PlaybackState.UNINIT;
	}
	
	@Override
	public void setListener(PlayerListener l) {
		listener = l;
	}

	@Override
	public int getDuration() {
		// Reports 0 unless the speech is actually playing.
		return primaryPlayer != null && primaryPlayer.isPlaying() ? primaryPlayer.getDuration() : 0;
	}

	@Override
	public int getPosition() {
		return primaryPlayer == null ? 0 : primaryPlayer.getPosition();
	}
	
	private void stopSecondary() {
		if (secondaryPlayer != null) {
			secondaryPlayer.stop(true);
		}
	}
	
	/**
	 * Relays speech events to the outer listener. onStop always passes false, whatever isAbort
	 * was.
	 */
	private class PrimaryListener implements PlayerListener {
		@Override
		public void onOpening() {
		}

		@Override
		public void onStart() {
			if (listener != null) {
				listener.onStart();
			}
		}

		@Override
		public void onStop(boolean isAbort) {
			if (listener != null) {
				listener.onStop(false);
			}
		}
		
		@Override
		public void onCompletion() {
			// In background mode completion is held back by getEndMs(), for example 2000 ms, so
			// the background plays on; the handler's what=2 then reports completion.
			if (isSecondaryReady()) 
				handler.sendEmptyMessageDelayed(2, current.getEndMs());
			else if (listener != null) {
				listener.onCompletion();
			}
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
				listener.onResume();
			}
		}

		@Override
		public void onBufferingUpdate(int percent) {
			
		}

		@Override
		public void onError(int err) {
			if (listener != null) {
				listener.onError(err);
			}
			stopSecondary();
		}
		
		@Override
		public void onBufferStart() {
		}
		
		@Override
		public void onSeek(int offset) {
			
		}
		
		@Override
		public void onBufferEnd() {
		}
		
	}
	
	/**
	 * Handles background events: start, pause and resume are relayed, so the caller may receive
	 * onStart from both players.
	 */
	private class SecondaryListener implements PlayerListener {
		@Override
		public void onOpening() {
			
		}

		@Override
		public void onStart() {
			if (listener != null) {
				listener.onStart();
			}
		}
		
		@Override
		public void onStop(boolean isAbort) {
			
		}
		
		@Override
		public void onCompletion() {
			// Restarts the background from the beginning at the source volume only while the
			// speech is still playing; once the speech has stopped, the background stays finished.
			if (primaryPlayer != null && primaryPlayer.isPlaying()) {
				secondaryPlayer.stop(true);
				float volume = current.getBgMusicVolume();			
				secondaryPlayer.setVolume(volume, volume);
				secondaryPlayer.open(current.getCacheKey());	
			}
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
				listener.onResume();
			}
		}
		
		@Override
		public void onBufferingUpdate(int percent) {
			
		}
		
		@Override
		public void onError(int err) {
			
		}

		@Override
		public void onBufferStart() {
		}
		
		@Override
		public void onSeek(int offset) {
			
		}
		
		@Override
		public void onBufferEnd() {
		}
		
	}

}

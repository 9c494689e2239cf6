/*
 * Plays a network TTS stream through a NetPlayerCore and, when the source has a non-blank cache
 * key, a background track on localPlayer at the source's background volume. This class is itself
 * the listener for every core callback and for localPlayer's callbacks, and it relays them to the
 * client listener. setSource configures the core and calls prepare. onPrepared then either starts
 * the core at once or opens the background and starts the core after a delayed handler message
 * (what=1). On core completion in background mode, a second delayed message (what=2) reports
 * completion and stops the background. The same Handler is passed to the NetPlayerCore
 * constructor.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.common.util.StringUtil;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlayerListener;
import com.iflytek.musicplayer.core.NetPlayerCore;
import com.iflytek.musicplayer.core.NetPlayerCore.BufferingListener;
import com.iflytek.musicplayer.core.NetPlayerCore.CompletionListener;
import com.iflytek.musicplayer.core.NetPlayerCore.ErrorListener;
import com.iflytek.musicplayer.core.NetPlayerCore.InfoListener;
import com.iflytek.musicplayer.core.NetPlayerCore.PauseListener;
import com.iflytek.musicplayer.core.NetPlayerCore.PreparedListener;
import com.iflytek.musicplayer.core.NetPlayerCore.SeekListener;
import com.iflytek.musicplayer.core.NetPlayerCore.StartListener;
import com.iflytek.musicplayer.core.NetPlayerCore.StopListener;
import com.iflytek.musicplayer.core.PlayerCallback;
import com.iflytek.musicplayer.core.PlayerEvent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class NetTtsPlayer extends BasePlayer implements PlayerCallback,
		BufferingListener, PreparedListener, PauseListener, ErrorListener,
		CompletionListener, SeekListener, InfoListener, StartListener,
		StopListener, PlayerListener {
	private Context context;
	private NetPlayerCore playerCore;
	private MediaPlayerWrapper localPlayer;

	private PlayerListener listener;
	
	/**
	 * what=1 starts the core after the background lead-in, and what=2 reports the delayed
	 * completion and then stops localPlayer.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				playerCore.start();
				break;
			case 2:
				if (listener != null) {
					listener.onCompletion();
				}
				stopLocalPlayer();
				break;
			}
		}
	};
	
	@Override
	public boolean supportsType(PlayerType type) {
		if (type == null)
			return false;
		switch (type) {
			// Only TypeNETTTS is accepted, and a null type is rejected.
			case TypeNETTTS:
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
		// The core is released and rebuilt on every init, while an existing localPlayer is kept.
		if (playerCore != null) {
			playerCore.release();
			playerCore = null;
		}
		
		playerCore = createPlayerCore();
		if (localPlayer == null) {
			localPlayer = new MediaPlayerWrapper();
			localPlayer.setListener(this);
		}
		
	}
		
	private NetPlayerCore createPlayerCore() {
		// Registers this object for all of the core's callbacks, so the core drives this class
		// through the methods below.
		NetPlayerCore p = new NetPlayerCore(handler);	
		p.setBufferingListener(this);
		p.setPreparedListener(this);
		p.setCompletionListener(this);
		p.setErrorListener(this);
		p.setSeekListener(this);
		p.setInfoListener(this);
		p.setStopListener(this);
		p.setStartListener(this);
		p.setCallback(this);
		p.setPauseListener(this);
		return p;
	}
		
	@Override
	public void release() {
		if (playerCore != null) {
			playerCore.release();
			playerCore = null;
		}
		
		if (localPlayer != null) {
			localPlayer.stop(true);
			localPlayer.release();
			localPlayer = null;
		}
	}
	
	private NetTtsSource current = null;
	
	@Override
	public int setSource(MediaSource source) {
		
		if (false == supportsType(source.getMediaType())) {
			Log.e("CacheStreamPlayer", "播放器不兼容");
			return -2;
		}
		
		// Returns -2 for an unsupported type and -5 if init has not created the core.
		if (playerCore == null) {
			Log.e("CacheStreamPlayer", "你还没有调用create方法，不能使用");
			return -5;
		}
		
		NetTtsSource s = (NetTtsSource)source;
		current = s;
		
		int ret = 0;
				
		playerCore.setEngine(current.getEngine());
		String sn = current.getName();
		// When the source tag is non-null, the core writes its output to a file at that path.
		openOutput(playerCore,  current.getTag());
		onPrepared3();
		
		// With a null name the core is never opened or prepared, so onPrepared never fires and
		// nothing plays, yet 0 is still returned.
		if(sn != null) {
			playerCore.setBufferSize(current.getBufferSize());
			playerCore.open(sn, 1);
			this.playerCore.setSegments(current.getSegments());
			this.playerCore.prepare();
		}
		
		// Only the volume is set here; the background is opened later, in onPrepared.
		if (isCloudReady()) {
			float volume = current.getBgMusicVolume();
			localPlayer.setVolume(volume, volume);
		} 

		return ret;		
	}
	
	private boolean isCloudReady() {
		// Decides background mode: it needs localPlayer, a current source and a non-blank cache
		// key.
		return localPlayer != null && current != null &&
			StringUtil.isNotBlank(current.getCacheKey());		
	}

	@Override
	public boolean pause() {		
		// In background mode, if the background is opening or playing but the core is not PLAYING
		// (for example, during the startMs+1000 lead-in), a pause becomes a full stop. Both
		// players stop, pending messages are dropped and the client gets onStop(true).
		if (isCloudReady() && 
			(localPlayer.getState() == PlaybackState.PLAYING ||
				localPlayer.getState() == PlaybackState.OPENING ||
				localPlayer.getState() == PlaybackState.PREPARE) && 
			playerCore != null && 
			playerCore.getState() != PlaybackState.PLAYING) {
			
			playerCore.stop();
            localPlayer.stop(true);
            handler.removeCallbacksAndMessages(null);
            if(listener != null) listener.onStop(true);
            
            return true;
		}
		
		// Otherwise each player is paused only if PLAYING, and a skipped player counts as success.
		boolean ret1 = true;
		if(playerCore != null && playerCore.getState() == PlaybackState.PLAYING) {
			ret1 = playerCore.pause();
		}

		boolean ret2 = true;
		if(isCloudReady() && localPlayer.getState() == PlaybackState.PLAYING) {
			ret2 = localPlayer.pause();
		}
		
		return ret1 && ret2;
	}
	
	@Override
	public boolean resume() {
		boolean ret1 = true;
		if(playerCore != null && playerCore.getState() == PlaybackState.PAUSED) {
			ret1 = playerCore.resume();
		}

		boolean ret2 = true;
		if(isCloudReady() && localPlayer.getState() == PlaybackState.PAUSED) {
			ret2 = localPlayer.resume();
		}
		return ret1 && ret2;
	}

	@Override
	public int seek(int position) {
		return 0;
	}
	
	@Override
	public int setRate(int rate) {
		// The rate is passed to canSeekTo; when that accepts it in background mode, a stopped or
		// paused background is restarted.
		if (playerCore != null && playerCore.canSeekTo(rate)) {
			if (isCloudReady() && !localPlayer.isPlaying()) 
				localPlayer.resume();
		}
		return 0;
	}
	
	@Override
	public int stop() {
		if (playerCore != null) playerCore.stop();
		if (isCloudReady()) localPlayer.stop(true);
		// Clearing messages also cancels a pending delayed start or completion.
		handler.removeCallbacksAndMessages(null);
		return 0;
	}
	
	@Override
	public void onEvent(int nID, int nArg) {
		super.onEvent(nID, nArg);	
		onPrepared3();
	}
	
	@Override
	public PlaybackState getState() {
		// The background's state takes precedence while it is OPENING, PREPARE, PLAYING or PAUSED.
		// Otherwise the core's state is used, or UNINIT before init.
		return isCloudReady() && (localPlayer.getState() == PlaybackState.OPENING ||
				localPlayer.getState() == PlaybackState.PREPARE ||
				localPlayer.getState() == PlaybackState.PLAYING ||
				localPlayer.getState() == PlaybackState.PAUSED) ? 
						localPlayer.getState() : playerCore != null ? playerCore.getState() : PlaybackState.UNINIT;
	}
	
	@Override
	public void setListener(PlayerListener l) {
		listener = l;
	}

	@Override
	public int getDuration() {
		return playerCore != null ? playerCore.getDuration() : 0;
	}

	@Override
	public int getPosition() {
		return playerCore == null ? 0 : playerCore.getPosition();
	}
	
	private void openOutput(NetPlayerCore player, String path){
		
		if (path == null || player == null) return;
		
		try {
			// The stream is handed to the core, and this class keeps no reference to it. A path
			// that cannot be opened only prints the stack trace, and playback goes on without
			// output.
			player.setOutput(new FileOutputStream(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void stopLocalPlayer() {
		if(localPlayer != null)localPlayer.stop(true);
	}
	
	private void onPrepared3() {
	}

	//PlayerCallback
	@Override
	public void onBegin(PlayerEvent event) {				
			
	}

	@Override
	public void onEnd(PlayerEvent event) {
		
	}

	@Override
	public void onReset() {
		
	}

	@Override
	public void onSeekTo(int msecond) {
		if(listener != null)listener.onSeek(msecond);
	}

	//BufferingListener
	@Override
	public void onBufferingUpdate(NetPlayerCore core, int percent) {		
		if(listener != null)listener.onBufferingUpdate(percent);
	}

	//CompletionListener
	@Override
	public void onCompletion(NetPlayerCore core) {
		// With a cache key, completion is reported after getEndMs(). onBufferEnd is always
		// reported right away.
		if (isCloudReady())
			handler.sendEmptyMessageDelayed(2, current.getEndMs());
		else if (listener != null){
			listener.onCompletion();
		}
		
		if(listener != null) listener.onBufferEnd();
	}

	//PreparedListener
	@Override
	public void onPrepared(NetPlayerCore core) {
		if(listener != null) listener.onPrepared();		
		// With a cache key, localPlayer opens now and the core starts after getStartMs() + 1000
		// ms. For example, 2000 gives 3000 ms.
		if (isCloudReady()) {
			handler.sendEmptyMessageDelayed(1, current.getStartMs()+1000);
			localPlayer.open(current.getCacheKey());
		} else {
			core.start();
		}
	}
	
	@Override
	public void onStart(NetPlayerCore core) {
		// A core start is reported to the client as onBufferStart, not onStart.
		if(listener != null) listener.onBufferStart();
	}
	
	@Override
	public void onStop(NetPlayerCore core) {
		// Always reports false as the abort flag.
		if(listener != null) listener.onStop(false);
	}
	

	@Override
	public void onError(NetPlayerCore core, int type, int extra) {			
		if (listener != null)listener.onError(type);
		// Only the error type is forwarded, and extra is dropped; the background is stopped as
		// well.
		stopLocalPlayer();
	}

	//SeekListener
	@Override
	public void onSeek(NetPlayerCore core) {
		if (!isCloudReady()) {
			
		}
		
		// A finished core seek is reported to the client as onStart.
		if (listener != null)listener.onStart();
	}
	
	//PauseListener
	@Override
	public void onPause(NetPlayerCore core) {
		if(listener != null)listener.onPause();
	}
	
	//PlayerListener
	@Override
	public void onOpening() {
	}

	/**
	 * The callbacks from here down come from localPlayer (the background), not from the core.
	 */
	@Override
	public void onStart() {
		if(listener != null) listener.onStart();
	}
	
	@Override
	public void onCompletion() {
		// Loops the background: it reopens it from the start at the source volume while the core
		// is still prepared.
		if (playerCore != null && playerCore.isPrepared()) {
			localPlayer.stop(true);
			float volume = current.getBgMusicVolume();			
			localPlayer.setVolume(volume, volume);
			localPlayer.open(current.getCacheKey());	
		}		
	}

	@Override
	public void onPrepared() {
	}
	
	@Override
	public void onPause() {			
		if(listener != null)listener.onPause();
	}
	
	@Override
	public void onResume() {		
		// A resumed background is reported as onStart, not onResume.
		if(listener != null)listener.onStart();
	}
	
	@Override
	public void onStop(boolean isAbort) {
		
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

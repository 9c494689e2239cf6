/*
 * Speaks a list of text segments one at a time through SpeechSynthesizer, keeping its own
 * PlaybackState and reporting to a PlayerListener. load starts speaking at the source's start
 * index. If the synthesizer has been destroyed, load creates a new one, and initListener starts
 * speaking once init succeeds, using the bPrepared flag. When a segment completes, a SPEAK message
 * carrying nextIndex goes to SpeakHandler, which starts that segment, while advanceIndex preloads
 * the following text through "next_text". Finishing the last segment, an error or stop destroys
 * the synthesizer, so the next load recreates it.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlayerListener;

import java.util.ArrayList;

public class TtsPlayer2 {
	private static final String TTS_FILE_PATH = Environment.getExternalStorageDirectory()+"/msc/tts.wav";
	private static final String TTS_NEXT_FILE_PATH = Environment.getExternalStorageDirectory()+"/msc/tts_next.wav";
	private static String TAG = "TTSPlayer";
	private MediaPlayerWrapper.PlaybackState mState = MediaPlayerWrapper.PlaybackState.UNINIT;
	private PlayerListener mListener;
	private boolean bPrepared = false;
	private Context context;
	private SpeechSynthesizer synthesizer;
	private IflyTtsSource params;
	private SpeakHandler mHandler;
	private ArrayList<TtsSegment> segments;
	private int count;
	private int nextIndex;
	/**
	 * A nonzero init code releases the synthesizer and reports error 11. On success, speaking
	 * starts only if load set bPrepared while the synthesizer was being created.
	 */
	private InitListener initListener = new InitListener() {
		
		@Override
		public void onInit(int code) {
			Log.d(TAG, "InitListener init() code = " + code);
			if (code != 0) {
				release();
				if(mListener != null)mListener.onError(11);
			} else if(bPrepared){
				nextIndex = params.getStartIndex();				
				currentIndex = nextIndex;				
				applyParams();
				advanceIndex();
				synthesizer.startSpeaking(segments.get(currentIndex).text, synthListener);
				mState = MediaPlayerWrapper.PlaybackState.PREPARE;
				mBuffered = false;				
			}
		}
	};
	private boolean mBuffered = false;
	
	public TtsPlayer2(Context context) {
		this.context = context;
		synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);		
		// READY is set at once, before the init callback arrives.
		mState = MediaPlayerWrapper.PlaybackState.READY;
	}

	public void setListener(PlayerListener l) {
		mListener = l;
	}
	
	public void load(IflyTtsSource t){

		// Null or empty segment lists are ignored, and the previous source is kept.
		if (t == null || t.getSegments() == null || t.getSegments().size() <= 0) 
			return;
		
		ArrayList<TtsSegment> ss = t.getSegments();
		params = t;
		
		segments = ss;
		// getSegmentCount uses this total when it is positive, and the list size otherwise.
		count = t.getTotalCount();
		
		if (synthesizer == null) {
			synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
			mState = MediaPlayerWrapper.PlaybackState.READY;
			bPrepared = true;
		} else {
			applyParams();
			// For example, a start index of 3 gives currentIndex 3. advanceIndex then makes
			// nextIndex 4 and preloads segment 4's text if 4 is below the count.
			nextIndex = t.getStartIndex();			
			currentIndex = nextIndex;			
			advanceIndex();
			synthesizer.startSpeaking(ss.get(currentIndex).text, synthListener);
			mState = MediaPlayerWrapper.PlaybackState.PREPARE;
			mBuffered = false;
			bPrepared = false;
		}		
		
		nextSegmentPending = false;
	}
	
	private void applyParams() {
		if (synthesizer == null) return;
		
		// Clears earlier parameters before the new ones are applied.
		synthesizer.setParameter("params", null);
		if("cloud".equals(params.engineType)) {			
			synthesizer.setParameter("engine_type", "cloud");
		} else {
			synthesizer.setParameter("engine_type", "local");
			synthesizer.setParameter("tts_res_path", params.ttsResPath);
		}					
		synthesizer.setParameter("voice_name",params.voiceName);		
		synthesizer.setParameter("speed", params.speakingRate);

		// Writes the defaults back into the source: pitch 0 becomes 50, and a null volume becomes
		// "20", which toVolume maps to 100.
		if (params.pitch == 0) params.pitch = 50;			
		synthesizer.setParameter("pitch",	String.valueOf(params.pitch));
		
		if (params.speakingVolume == null) params.speakingVolume = "20";
		synthesizer.setParameter("volume", toVolume(params.speakingVolume));				
		synthesizer.setParameter("stream_type", "3");
		
		synthesizer.setParameter("ent","x");
	}
	
	private int currentIndex;
	
	public boolean pause() {
		// Drops any queued SPEAK message so the next segment does not start while paused.
		if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
		if (synthesizer != null && mState == PlaybackState.PLAYING) {
			synthesizer.pauseSpeaking();
			mState = PlaybackState.PAUSED;
			if(mListener != null) mListener.onPause();
			return true;
		} 
		return false;
	}
	
	public boolean resume() {
		if (synthesizer != null && mState == PlaybackState.PAUSED) {
			// nextSegmentPending means a segment finished while paused, so there is nothing to resume. The
			// next segment is started through the handler instead.
			if (nextSegmentPending) {	
				nextSegmentPending = false;
				mHandler = new SpeakHandler();
				mHandler.obtainMessage(SpeakHandler.SPEAK, nextIndex).sendToTarget();
			} else {
				synthesizer.resumeSpeaking();
			}
			mState = PlaybackState.PLAYING;
			if(mListener != null) mListener.onResume();
			return true;
		} 
		return false;		
	}
	
	public void stop() {
		if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
		if (synthesizer != null) synthesizer.stopSpeaking();
		// release destroys the synthesizer, so after stop the next load goes through the
		// create-and-init path.
		release();
		mState = PlaybackState.READY;
		if(mListener != null) mListener.onStop(false);
	}
	
	public void release() {
		// The segments and indexes are kept, and only the synthesizer and queued messages are
		// discarded.
		mState = PlaybackState.UNINIT;
		if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
		if (synthesizer != null) {
			synthesizer.destroy();
			synthesizer = null;
		}
	}
	
	public boolean seek(int msec){
		if (segments == null || segments.isEmpty()) return false;
		
		// msec is treated as a percentage of the segment count. With 20 segments, 35 gives
		// 20*35/100 = 7, and 100 gives 20, which is clamped to 19.
		int offset = (getSegmentCount() * msec / 100);			
		if (offset >= getSegmentCount()) offset = getSegmentCount() - 1;
		// nextIndex - 1 is the segment now being spoken, so seeking to it does nothing and returns
		// false.
		if (offset == nextIndex - 1) return false;
		
		if (mHandler != null) mHandler.removeMessages(SpeakHandler.SPEAK);
		if (synthesizer != null) synthesizer.stopSpeaking();
		// SpeakHandler advances nextIndex past this offset before it speaks, so next_text points
		// at the segment that follows.
		nextIndex = offset;	
		if (mHandler == null) mHandler = new SpeakHandler();	
		mHandler.obtainMessage(SpeakHandler.SPEAK, nextIndex).sendToTarget();
		return true;		
	}
	
	private int getSegmentCount(){
		return count > 0 ? count : segments.size();
	}
	
	public MediaPlayerWrapper.PlaybackState getState(){
		return mState;
	}

	public boolean isSpeaking(){
		return synthesizer != null  && synthesizer.isSpeaking();
	}
	
	private boolean nextSegmentPending = false;
	private boolean advanceIndex(){
		if (segments == null) return false;
		// The index is incremented even past the end; false then tells the caller that no next
		// text was preloaded.
		nextIndex++;		
		if (nextIndex < getSegmentCount()) {
		    if(synthesizer != null)synthesizer.setParameter("next_text", segments.get(nextIndex).text);
		} else {
			return false;
		}
		return true;		
	}
	
	private SynthesizerListener synthListener = new SynthesizerListener() {
		
		@Override
		public void onSpeakBegin() {
			mState = PlaybackState.PLAYING;
			if(mListener != null)mListener.onStart();
			// This holds for the segment started by load or init, whose onSeek comes from here.
			// Segments started by SpeakHandler report onSeek there instead.
			if (nextIndex == currentIndex+1) {
				if(mListener != null)mListener.onSeek(currentIndex);
			}
		}
		
		@Override
		public void onSpeakPaused() {
			mState = PlaybackState.PAUSED;
			if(mListener != null)mListener.onPause();
		}
		
		@Override
		public void onSpeakResumed() {
			mState = PlaybackState.PLAYING;
			if(mListener != null)mListener.onResume();
		}
		
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
			// onPrepared fires once per start, on the first positive buffer progress. mBuffered
			// is reset each time speaking starts.
			if (!mBuffered && percent > 0) {
				mBuffered = true;
				if (mListener != null) mListener.onPrepared();					
			}
		}
		
		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			
		}
		
		@Override
		public void onCompleted(SpeechError arg0) {
			if (arg0 == null) {
				// For example, with 5 segments, after segment 4 is spoken nextIndex is 5, which
				// ends playback.
				if(segments == null || nextIndex >= getSegmentCount()) {
					mState = PlaybackState.READY;
					if(mListener != null)mListener.onCompletion();
					onSegmentSwitch();
					// release sets UNINIT, so READY is set again afterwards.
					release();
					mState = PlaybackState.READY;
				} else {
					// The next segment is queued only while PLAYING. If PAUSED, nextSegmentPending makes
					// resume() start it.
					if (mState == PlaybackState.PLAYING) {
						if(mHandler==null)mHandler = new SpeakHandler();
						mHandler.obtainMessage(SpeakHandler.SPEAK, nextIndex).sendToTarget();
					}
					nextSegmentPending = (mState == PlaybackState.PAUSED);
				}
			} else {
				release();
				// Any synthesizer error ends playback and is reported as error 11.
				if(mListener != null)mListener.onError(11);
			}
		}
		
		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
			
		}
	};	
	
	private void onSegmentSwitch(){

	}

	private class SpeakHandler extends Handler {
		
		/**
		 * The only message type; its obj is the index of the segment to speak.
		 */
		static final int SPEAK = 1;
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SPEAK:
				// A message that arrives after release is ignored.
				if (synthesizer == null) break;
				onSegmentSwitch();
				// For example, while segment 2 is spoken nextIndex is 3, and completion posts 3.
				// Here nextIndex becomes 4, and segment 3 is spoken with segment 4 preloaded.
				advanceIndex();	
				int offset = (Integer)msg.obj;
				synthesizer.startSpeaking(segments.get(offset).text, synthListener);
				if(mListener != null)mListener.onSeek(offset);
				break;
			default:
				break;
			}
			
		}
	}
	
	public static String toVolume(String volume) {
		try {
			int vol = Integer.parseInt(volume);
			// Clamps to -20..20, shifts to 0..40 and scales by 5/2 to 0..100. For example, "4"
			// gives 24 and then 60, and "-30" gives -20, then 0, then 0.
			vol = vol < -20 ? -20 : vol;
			vol = vol > 20 ? 20 : vol;
			vol += 20;
			vol  = vol*5/2;
			return vol + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Text that does not parse as an integer falls back to the midpoint, "50".
		return "50";
	}
}

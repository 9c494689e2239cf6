/*
 * Splits an audio preview screen into a Presenter and a View2 that draws the results. The
 * Presenter handles playback, seeking, background music choice, separate foreground and background
 * volume bars, and handler messages. Its seek-bar methods come in three groups with the same three
 * signatures: one for the playback position, one for foreground volume and one for background
 * volume. All Presenter methods are void except isBgMusicPlaying and hasRemainingBgMusic, which
 * answer yes-or-no questions.
 */
package com.iflytek.uvoice.res.advancedsetup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.SeekBar;

import com.iflytek.controlview.wave.PlayProgress;
import com.iflytek.uvoice.res.base.BaseView;

public class PlayerContract {
	public interface Presenter {

		void onCreate(Bundle savedInstanceState);

		void handleMessage(Message msg);

		void release();

		void onCancelClick();

		boolean isBgMusicPlaying();

		void seekTo(long position);

		boolean hasRemainingBgMusic();

		void onPreview();

		void play();

		void goBackToCreate();

		void onHelpClick();

		void onSelectBgMusic();

		void toggleBgAlpha();

		/**
		 * These match the three methods of SeekBar.OnSeekBarChangeListener, so a listener can
		 * forward its arguments unchanged. The foreground and background volume groups below
		 * follow the same pattern.
		 */
		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekBar seekBar);

		void onStopTrackingTouch(SeekBar seekBar);

		void onFgVolumeChanged(SeekBar seekBar, int progress, boolean fromUser);

		void onFgVolumeTouchStart(SeekBar seekBar);

		void onFgVolumeTouchStop(SeekBar seekBar);

		void onBgVolumeChanged(SeekBar seekBar, int progress, boolean fromUser);

		void onBgVolumeTouchStart(SeekBar seekBar);

		void onBgVolumeTouchStop(SeekBar seekBar);

		void setTextLoop(boolean flag);

		void setControlsVisibleProxy(int timeout, boolean cancelable, int resultCode);

		void dismissLoading();
	}

	/**
	 * Operations the player logic can call on the screen: waveform, play state, volumes, the
	 * handler messages it posts back to itself, loading and toasts. isFullScreen and getBgAlpha
	 * let the caller read the switches before mixing.
	 */
	public interface View2 extends BaseView<PlayerContract.Presenter> {
		public Context getContext();

		/**
		 * All five values arrive in one call, so the view updates help visibility, the progress
		 * maximum and the three switches together.
		 */
		void setControlsVisible(boolean showHelp, int max, boolean textLoop, boolean bgAlpha, boolean modified);

		void showPlaying(boolean hideNotePanel, int duration);

		void showPlayComplete(boolean seeking, boolean hideNotePanel);

		void showPlayError();

		void showPaused(boolean hideNotePanel);

		boolean getBgAlpha();

		boolean isFullScreen();

		/**
		 * Converts a time on the waveform to pixels.
		 */
		int mapPosition(int time);

		int getCurrentPosition();

		void showBgMusicName(boolean hasBgMusic, String name);

		void updateSelection(int progress, boolean fromUser, int percent);

		void showMixLoading();

		void hideMixLoading();

		void setPlayingIndex(int index);

		/**
		 * Foreground and background volumes are passed as floats in a single call.
		 */
		void setPanOffset(float fgVolume, float bgVolume);

		void showBgWave(long bgDuration, long ttsDuration, PlayProgress data);

		void sendEmptyMessage(int what);

		void sendMessageDelayed(int what, long delayMillis);

		/**
		 * There are two overloads: one with no options, and one taking a timeout, a cancelable
		 * flag and a result code.
		 */
		void showLoadingDialog();

		void showLoadingDialog(int timeout, boolean cancelable, int resultCode);

		void dismissLoadingDialog();

		/**
		 * A toast can be raised from a literal string or from a string resource id.
		 */
		void showToastText(String text);

		void showToastResId(int resId);

		/**
		 * Enter and exit animation arguments go with the request code, matching
		 * startActivityForResultWithFlags in LabelContract.View2.
		 */
		void startActivityForResult(Intent intent, int requestCode, int enterAnim, int exitAnim);
	}
}

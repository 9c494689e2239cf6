package com.iflytek.uvoice.res.advancedsetup;

import android.content.Context;
import android.content.Intent;

import com.iflytek.controlview.wave.PlayProgress;
import com.iflytek.uvoice.res.base.BaseView;

/**
 * Groups the player screen's Presenter and View2 interfaces. View2 is tied to this Presenter
 * through BaseView.
 */
public class PlayerContract {
	public interface Presenter {

	}

	/**
	 * Operations the player logic can call on the screen: results, progress, volume and mode, item
	 * styling, loading and completion. isActive and isPlaying let the caller query the view's
	 * state before updating it.
	 */
	public interface View2 extends BaseView<PlayerContract.Presenter> {
		void showToast(int resId);

		void handleResult(Intent data, int requestCode, int OperationType, int position);

		void onSaved(String savePath);

		void updateSaveTime(int position, long saveTime);

		void onOperationResult(boolean success, int position);

		void updateProgress(long begin, long delta, PlayProgress data);

		void showResult(boolean success, String error);

		int getCurrentPosition();

		public Context getContext();

		public int convertValue(int value);

		void setCurrentIndex(int index);

		void reset();

		void refreshState(boolean type, int status, boolean enabled, boolean adding, boolean isVertical);

		boolean isPlaying();

		void setVolume(float leftVolume, float rightVolume);

		void setMode(int mode);

		void selectItem(int position);

		void setControlsEnabled(boolean enabled);

		void showLoading();

		void dismissLoading();

		void updateView();

		boolean isActive();

		void updatePlayState(boolean ended, boolean visiable);

		void setItemStyle(int position, boolean flag, int value);

		void setItemState(int position, boolean flag, int value);

		void onComplete();
	}
}

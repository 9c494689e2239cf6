/*
 * Pairs a Presenter with a View2. The Presenter receives lifecycle events, user actions, activity
 * results, seek, key, dialog and handler events, and it drives View2 to change the input box,
 * label display, dialogs, keyboard and navigation. Every Presenter method returns void, so
 * outcomes travel back only through View2 calls. View2 offers a few getters (context, input
 * length, cursor start, label id and name) so the presenter can read screen state. View2 is tied
 * to this Presenter type through BaseView.
 */
package com.iflytek.uvoice.res.advancedsetup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;

import com.iflytek.common.util.InputHelper;
import com.iflytek.domain.bean.Label;
import com.iflytek.uvoice.res.base.BaseView;

public class LabelContract {
	public interface Presenter {

		/**
		 * The first five methods take the names of Android activity lifecycle callbacks, and
		 * onCreate takes a Bundle as that callback does.
		 */
		void onCreate(Bundle bundle);

		void onStart();

		void onResume();

		void onStop();

		void onDestroy();

		void onBack();

		void showHelp();

		void startPreview();

		void togglePlay();

		void selectSpeaker();

		void selectBgMusic();

		void setVolume();

		void applyTextSample(String text, String id);

		void selectTextSample();

		void cancelRequests();

		void disableWatermark();

		/**
		 * It has the same parameters as Activity.onActivityResult, so a request code, result code
		 * and Intent can be passed on unchanged.
		 */
		void onActivityResult(int requestCode, int resultCode, Intent data);

		void onSeekProgress(int progress, boolean fromUser);

		void onSeekStart();

		void onSeekStop();

		/**
		 * Unlike Activity.onKeyDown, this returns nothing, so the presenter cannot report whether
		 * it consumed the key.
		 */
		void onKeyDown(int keyCode, KeyEvent event);

		void onDialogClick(DialogInterface dialog);

		void onBgMusicPicked(Intent data);

		/**
		 * The presenter handles android.os.Message objects here, keyed by their what code.
		 */
		void onHandleMessage(Message message);
	}

	public interface View2 extends BaseView<LabelContract.Presenter> {
		public Context getContext();

		void setProgressVisible(boolean visible, int max);

		void setTimeRange(int what, long delayed);

		void showEditorAt(int what, int position, long delayed);

		void selectLabel(int what);

		void showToast(String text);

		void setInputText(String text);

		void setHint(String hint);

		void setTitleText(CharSequence hint);

		/**
		 * The view is given the length limits together with the callback and TextWatcher to
		 * attach to its input.
		 */
		void setInputLimit(int minLength, int maxLength, InputHelper.InputCallback callback, TextWatcher watcher);

		void setTextLimit(int length);

		void clearInput();

		void showDialog(String text);

		void setTitleRes(int progress);

		void showWarning(String url);

		void setSubtitle(String text);

		int getInputLength();

		int getSelectionStart();

		int getLabelId();

		void dismissEditor();

		void setPlaceholder(String name);

		void setCategoryName(String text);

		void showHighlight(SpannableString text, int end, int index);

		String getLabelName();

		void setImageUrl(String text);

		void setLabelName(String url);

		void saveLabel();

		void resetLabel();

		void submitLabel();

		void setRefreshing(boolean flag);

		void hideKeyboard();

		void showKeyboard();

		void setEditable(boolean visible);

		void setSaveEnabled(boolean flag);

		void setButtonsEnabled(boolean enabled, boolean flag);

		void showTip(String text, int color);

		void showLabel(Label label);

		void setDescription(String text);

		/**
		 * It has the same three-argument signature as the loading-dialog overload in
		 * PlayerContract.View2.
		 */
		void showLoadingDialog(int timeout, boolean cancelable, int resultCode);

		void finishPage();

		/**
		 * Enter and exit animation arguments travel with the request code, so the view starts the
		 * screen and applies its transition in one call.
		 */
		void startActivityForResultWithFlags(Intent intent, int requestCode, int enterAnim, int exitAnim);

		void openActivity(Intent intent);
	}
}

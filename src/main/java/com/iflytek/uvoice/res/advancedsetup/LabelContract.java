package com.iflytek.uvoice.res.advancedsetup;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextWatcher;

import com.iflytek.common.util.InputHelper;
import com.iflytek.domain.bean.Label;
import com.iflytek.uvoice.res.base.BaseView;

/**
 * Groups the label screen's Presenter and View2 interfaces. View2 is tied to this Presenter
 * through BaseView.
 */
public class LabelContract {
	public interface Presenter {

	}

	/**
	 * Operations the label logic can call on the screen. These cover text display, loading and
	 * button state, input reading, play state and panel visibility.
	 */
	public interface View2 extends BaseView<LabelContract.Presenter> {
		void setLoading(boolean loading);

		void setButtonEnabled(boolean enabled);

		void showTitle(String text);

		void showContent(CharSequence text);

		void showHint(String text);

		void showDescription(String text);

		void showTip(String text);

		void showSubtitle(String text);

		void showStatusText(String text);

		void showLabelText(String text);

		void showName(String text);

		void setSourceState(boolean enabled, boolean isSourceFree);

		void setLabel(Label label);

		String getInputText();

		int getStartIndex();

		int getEndIndex();

		void setCount(int count);

		void setQueryState(int position, boolean isQuery, int time);

		void handleIntent(Intent data);

		void handleResult(Intent data, int operationType, int saveTime, int id);

		/**
		 * The begin and end values accompany the spanned text, which the view shows.
		 */
		void setSpannedText(SpannableString text, int begin, int end);

		void showDuration(String text);

		void showSource(String text);

		void showInfo(String text);

		void setPlayState(boolean playing);

		void setSelectedIndex(int index);

		void setStatus(int status);

		void showText(String text, int position);

		void updateSaveTime(int position, long time);

		public Context getContext();

		public int getCurrentIndex();

		/**
		 * The view is given the normal and selected colours together with the callback and
		 * TextWatcher to attach to its input.
		 */
		void initInput(int normalColor, int seletedColor, InputHelper.InputCallback callback, TextWatcher watcher);

		void updateView();

		void updateRange(int start, int end, long time);

		void showPanel();

		void hidePanel();

		void dismissLoading();

		void showLoading();

		void showState(boolean flag, int value);

		void refreshView();

		void clearInput();

		void resetView();
	}
}

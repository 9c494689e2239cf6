/*
 * Base presenter holding the page context, a main-thread handler and the selected index.
 */
package com.iflytek.uvoice.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 业务presenter基类：持有页面context、主线程handler与当前选中项
 */
public class BasePresenter {

	protected final Context context;

	/**
	 * Bound to the main looper, so runnables posted from worker threads run on the UI thread.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 当前选中项，-1 表示未选中
	 */
	protected int selectedIndex = -1;

	public BasePresenter(Context context) {
		this.context = context;
	}

	public void resetSelection() {
		selectedIndex = -1;
	}
}

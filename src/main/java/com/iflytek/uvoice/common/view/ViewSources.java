package com.iflytek.uvoice.common.view;

import android.view.View;

/**
 * 包含View Accessor的工具类
 *
 */
public class ViewSources {

	/**
	 * 返回View的源的接口, 通过当前方法, 获取View
	 */
	public interface ViewSource {
		/**
		 * Lets callers obtain a View through this interface instead of holding the View itself.
		 */
		View getSourceView();
	}
}

/*
 * Switchable wrapper over android.util.Log that prefixes every tag with PY_ and returns 0 without
 * logging when disabled.
 */
package com.iflytek.uvoice.common.log;

import android.util.Log;

/**
 * 对日志进行简单的封装, 方便进行控制
 *
 */
public class Logger {

	private static boolean enabled = true;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static int debug(String tag, String message) {
		return enabled ? Log.d("PY_" + tag, message) : 0;
	}

	public static int info(String tag, String message) {
		return enabled ? Log.i("PY_" + tag, message) : 0;
	}
}

/*
 * Shows or hides the soft keyboard for a given EditText through the input method service.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘弹出和隐藏工具类
 */
public class KeyboardUtil {

    /**
     * 显示键盘
     */
    public static void showKeyboard(Context context, final EditText editText) {
        if (context == null) {
            return;
        }
        if (editText == null) {
           return;
        }
        // The service is fetched from the EditText's own context; the context argument is only
        // checked for null.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * 隐藏键盘
     * @return 返回是否成功关闭
     */
    public static boolean hideKeyboard(EditText editText) {
        // editText must be non-null; the result is what hideSoftInputFromWindow reports for the
        // view's window token.
        return ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}

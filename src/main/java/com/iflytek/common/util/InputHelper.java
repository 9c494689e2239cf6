/*
 * An InputFilter that rewrites each edit before it reaches the EditText. It strips characters
 * matching pattern, optionally strips whitespace, and then checks the whole resulting text against
 * maxLength. Counting goes through count, so an InputCallback can supply its own rule instead of
 * String.length. The setters only change fields read on the next edit, so they also take effect
 * after the filter is installed.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 输入框过滤器：限制字数，可去掉空格和指定字符
 */
public class InputHelper implements InputFilter {
    private final EditText editText;
    private final Context context;
    private final int minLength;
    private final int maxLength;
    private InputCallback callback;
    private boolean showTip = true;
    private boolean strictMode = true;
    private boolean spaceAllowed = true;
    private boolean countEnabled = true;
    private String pattern;

    public InputHelper(EditText editText, Context context, int minLength, int maxLength) {
        this.editText = editText;
        this.context = context;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    /** 密码输入框：最多20位，只能输入字母、数字和常用符号，不能有空格 */
    public static void setupPasswordEdit(Context context, EditText editText) {
        // The limits are 6 and 20 characters. The negated character class removes any character
        // outside the allowed set.
        InputHelper helper = new InputHelper(editText, context, 6, 20);
        helper.setSpaceAllowed(false);
        helper.setPattern("[^a-zA-Z0-9,.\\-_!@#$%&*]");
        editText.setFilters(new InputFilter[]{helper});
    }

    /** 计数方式由回调决定，例如不计停顿标记 */
    public void setCallback(InputCallback callback) {
        this.callback = callback;
    }

    /** 超出字数时是否提示 */
    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    /** 严格模式下超出字数的输入整段丢弃，否则截取能放下的部分 */
    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public void setSpaceAllowed(boolean spaceAllowed) {
        this.spaceAllowed = spaceAllowed;
    }

    /** 关闭后不限制字数 */
    public void setCountEnabled(boolean countEnabled) {
        this.countEnabled = countEnabled;
    }

    /** 匹配的字符会被去掉 */
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only the inserted range is processed here; the text already in dest is read separately
        // below.
        String input = source.subSequence(start, end).toString();
        String text = input;
        if (pattern != null) {
            text = text.replaceAll(pattern, "");
        }
        if (!spaceAllowed) {
            text = text.replaceAll("\\s", "");
        }
        if (countEnabled && maxLength > 0) {
            // head and tail are the untouched text around the replaced range, so head + text +
            // tail is exactly what the field would hold.
            String head = dest.subSequence(0, dstart).toString();
            String tail = dest.subSequence(dend, dest.length()).toString();
            if (count(head + text + tail) > maxLength) {
                if (strictMode) {
                    text = "";
                } else {
                    // Removes one character from the end at a time until the text fits. With
                    // maxLength 10, 8 characters present and "abcd" typed, the loop stops at "ab".
                    while (text.length() > 0 && count(head + text + tail) > maxLength) {
                        text = text.substring(0, text.length() - 1);
                    }
                }
                // The tip appears whenever the limit was hit, including when part of the input was
                // kept.
                if (showTip) {
                    Toast.makeText(context.getApplicationContext(), "最多输入" + maxLength + "个字", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Returning null tells the framework to keep the source as is, spans included. Any change
        // returns the plain rewritten string.
        return text.equals(input) ? null : text;
    }

    private int count(String text) {
        // Without a callback, each UTF-16 char counts as one.
        return callback != null ? callback.countText(text) : text.length();
    }

    public interface InputCallback {
        int countText(String text);
    }
}

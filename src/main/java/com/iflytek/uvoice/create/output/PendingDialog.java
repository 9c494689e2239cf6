/*
 * Plain BaseDialog with no layout or behaviour of its own beyond the base class.
 */
package com.iflytek.uvoice.create.output;

import android.content.Context;

import com.iflytek.controlview.dialog.BaseDialog;

/**
 * 等待对话框
 */
public class PendingDialog extends BaseDialog {

    public PendingDialog(Context context) {
        super(context);
    }
}

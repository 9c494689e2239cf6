/*
 * Name-entry dialog that reports a trimmed, non-blank name through onConfirm or reports onCancel;
 * touching outside does not close it.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.controlview.dialog.BaseDialog;

/**
 * 输入作品名称
 */
public class WorkNameDialog extends BaseDialog implements View.OnClickListener {

    /**
     * OK with a valid name calls onConfirm; cancelling the dialog in any way calls onCancel.
     */
    public interface OnWorkNameListener {
        void onConfirm(String input);

        void onCancel();
    }

    private final String defaultName;
    private final OnWorkNameListener listener;
    private EditText nameEdit;

    public WorkNameDialog(Context context, String defaultName, OnWorkNameListener listener) {
        super(context);
        this.defaultName = defaultName;
        this.listener = listener;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_work_name);
        nameEdit = (EditText) findViewById(R.id.et_work_name);
        if (defaultName != null) {
            nameEdit.setText(defaultName);
            // Puts the cursor after the prefilled name so typing appends to it.
            nameEdit.setSelection(nameEdit.getText().length());
        }
        findViewById(R.id.dlg_ok).setOnClickListener(this);
        findViewById(R.id.dlg_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dlg_ok) {
            String name = nameEdit.getText().toString().trim();
            // A blank or whitespace-only name shows a toast and keeps the dialog open.
            if (StringUtil.isBlank(name)) {
                ToastUtil.showToast(getContext(), getContext().getString(R.string.work_name_empty));
                return;
            }
            // Uses dismiss rather than cancel, so the overridden cancel and its onCancel are not
            // triggered on confirm.
            dismiss();
            if (listener != null) {
                listener.onConfirm(name);
            }
        } else {
            cancel();
        }
    }

    @Override
    public void cancel() {
        // Overriding cancel covers both the cancel button and the back key, since Dialog routes
        // back presses through cancel.
        super.cancel();
        if (listener != null) {
            listener.onCancel();
        }
    }
}

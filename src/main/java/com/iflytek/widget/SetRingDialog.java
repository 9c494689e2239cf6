/*
 * Asks the user to confirm setting a ring in a title-less dialog. Both buttons go through one
 * click handler that always dismisses, and only the confirm button passes the click on to the
 * listener.
 */
package com.iflytek.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.iflytek.addubbing.R;

/**
 * 设为彩铃：确认后由listener发起彩铃设置
 */
public class SetRingDialog extends Dialog implements View.OnClickListener {
    private final View.OnClickListener listener;
    private final boolean showCancel;

    /**
     * @param listener   点击"设为彩铃"后回调
     * @param showCancel 是否显示取消按钮
     */
    public SetRingDialog(Context context, View.OnClickListener listener, boolean showCancel) {
        super(context, R.style.custom_base_dlg);
        this.listener = listener;
        this.showCancel = showCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_ring_dlg);
        findViewById(R.id.set_ring_ok).setOnClickListener(this);
        View cancel = findViewById(R.id.set_ring_cancel);
        // With showCancel false the cancel button is GONE and takes no layout space, yet it still
        // gets the click handler.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // A cancel click only closes the dialog; the confirm click reaches the listener when one
        // was given, so a null listener just closes too.
        if (v.getId() == R.id.set_ring_ok && listener != null) {
            listener.onClick(v);
        }
    }
}

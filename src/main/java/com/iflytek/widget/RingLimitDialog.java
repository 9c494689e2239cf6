/*
 * Shows a title-less dialog telling the user that a work is longer than the ring limit, with the
 * tip filled from the duration and limit passed at construction. A tap on the OK button closes the
 * dialog and then notifies the optional listener.
 */
package com.iflytek.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.addubbing.R;

/**
 * 彩铃作品时长超限提示
 */
public class RingLimitDialog extends Dialog implements View.OnClickListener {
    private final long durationMs;
    private final int maxSeconds;
    private final View.OnClickListener listener;

    /**
     * @param durationMs 作品时长，毫秒
     * @param maxSeconds 彩铃时长上限，秒
     * @param listener   点击"知道了"后回调，可为null
     */
    public RingLimitDialog(Context context, long durationMs, int maxSeconds, View.OnClickListener listener) {
        super(context, R.style.custom_base_dlg);
        this.durationMs = durationMs;
        this.maxSeconds = maxSeconds;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before the content view is set, since Android
        // rejects window features requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The tip then shows the duration rounded up to whole seconds: adding 999 before dividing
        // turns 30001 ms into 31 s, while 30000 ms stays 30.
        setContentView(R.layout.ring_limit_dlg);
        ((TextView) findViewById(R.id.ring_limit_tip)).setText(getContext().getString(
                R.string.ring_limit_tip, (durationMs + 999) / 1000, maxSeconds));
        findViewById(R.id.ring_limit_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback runs, so a listener that opens another
        // screen or dialog does so with this one already closed.
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}

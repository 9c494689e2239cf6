/*
 * Full-width dialog pinned to the bottom of the screen. It hands its rows to a PayTypeSelector
 * bound to its own decor view and forwards whatever pay-type string the selector reports to the
 * PayChannelListener.
 */
package com.iflytek.uvoice.user;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.AnimationActivity;

/**
 * 充值时选择支付渠道的底部对话框："2"支付宝、"3"微信
 */
public class PayChannelDialog extends Dialog implements PayTypeSelector.PayListener {

    public interface PayChannelListener {
        void onChannelSelected(String channel);
    }

    private final PayChannelListener listener;

    public PayChannelDialog(AnimationActivity activity, PayChannelListener listener) {
        super(activity, R.style.DialogTheme);
        this.listener = listener;
        setContentView(R.layout.pay_channel_dlg);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The selector is not stored in a field; it stays reachable as the click listener it sets
        // on each bound row.
        new PayTypeSelector(getWindow().getDecorView(), this);
    }

    @Override
    public void onPayTypeSelected(String payType) {
        if (listener != null) {
            listener.onChannelSelected(payType);
        }
    }
}

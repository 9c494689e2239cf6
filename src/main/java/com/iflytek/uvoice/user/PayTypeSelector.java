/*
 * Turns the payment rows found under a root view into clicks that report a fixed pay-type string.
 * The string is stored as the row's tag, so one onClick serves every row.
 */
package com.iflytek.uvoice.user;

import android.view.View;

import com.iflytek.addubbing.R;

/**
 * 支付方式选择：布局中的支付宝、微信行分别报告"2"、"3"，布局中没有的行不出现。
 */
public class PayTypeSelector implements View.OnClickListener {

    public interface PayListener {
        void onPayTypeSelected(String payType);
    }

    private final PayListener listener;

    public PayTypeSelector(View root, PayListener listener) {
        this.listener = listener;
        bind(root, R.id.pay_alipay, "2");
        bind(root, R.id.pay_weixin, "3");
    }

    private void bind(View root, int id, String payType) {
        View row = root.findViewById(id);
        if (row != null) {
            row.setTag(payType);
            row.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Reads back the tag set in bind, so each bound row reports its own string without a
            // listener of its own.
            listener.onPayTypeSelected((String) v.getTag());
        }
    }
}

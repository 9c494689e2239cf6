/*
 * Creates a consumption record row view holder on each create call, and hands every row the one
 * listener given at construction, so all rows report to the same receiver.
 */
package com.iflytek.uvoice.user.viewholder;

import android.view.ViewGroup;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;

/**
 * 消费记录行的产生器，所有行共用一个监听者
 */
public class ConsumptionItemViewHolderFactory implements ViewHolderFactory<PayOrder> {
    private final ConsumptionItemViewHolder.Listener listener;

    public ConsumptionItemViewHolderFactory(ConsumptionItemViewHolder.Listener listener) {
        this.listener = listener;
    }

    @Override
    public CommonRecyclerViewHolder<PayOrder> create(ViewGroup parent) {
        return new ConsumptionItemViewHolder(parent, listener);
    }
}

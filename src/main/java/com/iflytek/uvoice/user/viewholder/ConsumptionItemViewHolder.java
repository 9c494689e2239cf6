/*
 * Binds one pay order as a row of consumption records, showing its name, creation time, amount and
 * status. Only unpaid orders, whose order_status equals ORDERSTATUS_ORDER, show the cancel and pay
 * buttons. Both buttons use this holder as their click listener and pass the order stored at bind
 * time to Listener, with the pay button mapped to onDetailClick.
 */
package com.iflytek.uvoice.user.viewholder;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.NumberParser;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;

/**
 * 一条消费记录：订单名、下单时间、金额和状态；未支付的订单可取消或去支付。
 */
public class ConsumptionItemViewHolder extends CommonRecyclerViewHolder<PayOrder> implements View.OnClickListener {

    public interface Listener {
        void onCancelClick(PayOrder order);

        void onDetailClick(PayOrder order);
    }

    private final Listener listener;
    private final TextView nameText;
    private final TextView timeText;
    private final TextView amountText;
    private final TextView statusText;
    private final View actions;
    private final View cancelButton;
    private final View payButton;
    /**
     * Replaced on each bind, so the buttons act on whichever order this holder showed last.
     */
    private PayOrder order;

    public ConsumptionItemViewHolder(ViewGroup parent, Listener listener) {
        super(parent, R.layout.consumption_item);
        this.listener = listener;
        nameText = (TextView) itemView.findViewById(R.id.name);
        timeText = (TextView) itemView.findViewById(R.id.time);
        amountText = (TextView) itemView.findViewById(R.id.amount);
        statusText = (TextView) itemView.findViewById(R.id.status);
        actions = itemView.findViewById(R.id.actions);
        cancelButton = itemView.findViewById(R.id.cancel);
        payButton = itemView.findViewById(R.id.pay);
        cancelButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    protected void onBindItem(PayOrder item) {
        order = item;
        nameText.setText(item.order_name);
        // create_at goes through NumberParser.parseLong and is read as milliseconds since the
        // epoch; kk is the hour of day from 1 to 24.
        timeText.setText(DateFormat.format("yyyy年MM月dd日 kk:mm", NumberParser.parseLong(item.create_at)));
        amountText.setText(itemView.getContext().getString(R.string.order_amount, item.getPay_amount()));
        boolean unpaid = item.order_status == PayOrder.ORDERSTATUS_ORDER;
        // paySuccess is checked first, so a paid order reads as paid whatever its status. An order
        // that is neither paid nor unpaid reads as closed.
        statusText.setText(item.paySuccess() ? R.string.order_status_paid
                : unpaid ? R.string.order_status_unpaid : R.string.order_status_closed);
        // Set on every bind so a reused row does not keep buttons shown for an earlier unpaid
        // order.
        actions.setVisibility(unpaid ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Ignores taps before the first bind or when no listener was given.
        if (listener == null || order == null) {
            return;
        }
        if (v == cancelButton) {
            listener.onCancelClick(order);
        } else if (v == payButton) {
            // The pay button reports through onDetailClick.
            listener.onDetailClick(order);
        }
    }
}

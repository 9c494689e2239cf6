/*
 * Fills in the BaseListDelegate hooks for the user's recharge orders. loadCache seeds listResult
 * from the cache for the user, the two request factories build page requests of 20, appendResult
 * grows the stored order list, and refreshList pushes listResult into a CommonRecyclerViewAdapter
 * created on first use. listResult, recyclerView and the empty views are inherited fields, and
 * listResult is cast to Recharge_order_listResult throughout.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.DateUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.network.ListResponse;
import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.user.UserManager;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.recharge.RechargeOrderListRequest;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;
import com.iflytek.uvoice.res.BaseListDelegate;

/**
 * 充值记录：recharge_order_list分页，每页20条，按用户缓存
 */
public class RechargeRecordDelegate extends BaseListDelegate {
    private CommonRecyclerViewAdapter<RechargeOrder> recordAdapter;

    public RechargeRecordDelegate(AnimationActivity activity) {
        super(activity);
    }

    @Override
    public void loadCache() {
        listResult = CacheManager.getRechargeRecords(UserManager.getInstance().getUserId());
    }

    @Override
    public void refreshList(boolean usecache) {
        // Nothing is drawn until a cached or fetched result exists; the adapter is then created
        // once and reused.
        if (listResult == null) {
            return;
        }
        if (recordAdapter == null) {
            SparseArray<ViewHolderFactory<RechargeOrder>> factories = new SparseArray<>();
            // Registers a single factory, keyed by the hash code of the RechargeOrder class, that
            // builds a RecordHolder for each row.
            factories.put(RechargeOrder.class.hashCode(), new ViewHolderFactory<RechargeOrder>() {
                @Override
                public CommonRecyclerViewHolder<RechargeOrder> create(ViewGroup parent) {
                    return new RecordHolder(parent);
                }
            });
            recordAdapter = new CommonRecyclerViewAdapter<>(((Recharge_order_listResult) listResult).rechargeOrders, factories);
            recyclerView.setAdapter(recordAdapter);
        } else {
            // Later refreshes copy the orders into the list returned by getItems instead of
            // swapping it; a null order list leaves that list empty.
            recordAdapter.getItems().clear();
            if (((Recharge_order_listResult) listResult).rechargeOrders != null) {
                recordAdapter.getItems().addAll(((Recharge_order_listResult) listResult).rechargeOrders);
            }
            recordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void saveCache(ListResponse result) {
        // Only recharge-order results are cached, and they are stored under the current user id.
        if (result instanceof Recharge_order_listResult) {
            CacheManager.saveRechargeRecords((Recharge_order_listResult) result, UserManager.getInstance().getUserId());
        }
    }

    @Override
    public void appendResult(ListResponse result) {
        // A page with no orders changes nothing. Otherwise its orders are appended to the stored
        // list, or become that list when it was still null, and the adapter is pointed at the
        // combined list.
        if (result instanceof Recharge_order_listResult && ((Recharge_order_listResult) result).rechargeOrders != null) {
            Recharge_order_listResult records = (Recharge_order_listResult) listResult;
            if (records.rechargeOrders == null) {
                records.rechargeOrders = ((Recharge_order_listResult) result).rechargeOrders;
            } else {
                records.rechargeOrders.addAll(((Recharge_order_listResult) result).rechargeOrders);
            }
            recordAdapter.setItems(records.rechargeOrders);
        }
    }

    @Override
    public PagedRequest createRefreshRequest() {
        return new RechargeOrderListRequest(this, 0, 20);
    }

    @Override
    public PagedRequest createLoadMoreRequest() {
        // The next page follows the stored page number: after page 0, the load-more request asks
        // for page 1, again with 20 rows.
        return new RechargeOrderListRequest(this, listResult.page_number + 1, 20);
    }

    @Override
    protected void showEmptyView(boolean show, boolean netError) {
        // The empty view is shown only when both empty views exist, with either the
        // network-failure or the no-records text. Hiding always makes the list visible and hides
        // the empty view if there is one.
        if (show) {
            if (emptyTipView != null && emptyView != null) {
                emptyTipView.setText(netError ? R.string.net_fail_tip : R.string.recharge_record_empty);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public CharSequence getTitle() {
        return activity.getString(R.string.recharge_record);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /** 一条充值记录：声币数、支付金额、时间和状态 */
    private static class RecordHolder extends CommonRecyclerViewHolder<RechargeOrder> {
        private final TextView coinsText;
        private final TextView amountText;
        private final TextView timeText;
        private final TextView statusText;

        RecordHolder(ViewGroup parent) {
            super(parent, R.layout.recharge_record_item);
            coinsText = (TextView) itemView.findViewById(R.id.coins);
            amountText = (TextView) itemView.findViewById(R.id.amount);
            timeText = (TextView) itemView.findViewById(R.id.time);
            statusText = (TextView) itemView.findViewById(R.id.status);
        }

        @Override
        protected void onBindItem(RechargeOrder item) {
            // Coins and pay amount go through string templates, the creation time through
            // DateUtil, and the status text comes from the order itself.
            coinsText.setText(itemView.getContext().getString(R.string.template_coins, item.getCoins()));
            amountText.setText(itemView.getContext().getString(R.string.order_amount, item.getPayAmount()));
            timeText.setText(DateUtil.formatDateTime(item.create_at));
            statusText.setText(item.getRechargeStatus());
        }
    }
}

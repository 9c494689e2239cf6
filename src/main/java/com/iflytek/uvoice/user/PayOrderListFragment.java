/*
 * Shows a paged list of the current user's payment orders: unfinished orders when the uncompleted
 * flag is true, completed consumption records when it is false. The base list delegate drives the
 * flow. loadCache seeds listResult from the per-user cache, and refreshList binds it into a
 * recycler adapter. createRefreshRequest and createLoadMoreRequest build page requests of 20, and
 * saveCache and appendResult store or extend the results. A row's cancel action opens a bottom
 * dialog whose reason buttons send a cancel request and then reload; its detail action fetches the
 * order detail and opens the payment screen, whose return also reloads.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.network.ListResponse;
import com.iflytek.domain.network.PagedRequest;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.create.pay.MatrixPayOrderActivity;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.recharge.DelayPayOrderDetailRequest;
import com.iflytek.uvoice.http.recharge.PayOrderCancelRequest;
import com.iflytek.uvoice.http.recharge.PayOrderListRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;
import com.iflytek.uvoice.res.BaseListDelegate;
import com.iflytek.uvoice.user.viewholder.ConsumptionItemViewHolder;
import com.iflytek.uvoice.user.viewholder.ConsumptionItemViewHolderFactory;

import java.util.ArrayList;

/**
 * 消费记录 / 未完成订单
 */
public class PayOrderListFragment extends BaseListDelegate {
    /**
     * Created on the first refreshList that has data; later refreshes and appends reuse it, so
     * appendResult and showEmptyView depend on it already existing or check for null.
     */
    private CommonRecyclerViewAdapter<PayOrder> orderAdapter;
    /**
     * Fixed at construction; selects the cache slot, the request type sent to the server and the
     * title.
     */
    private boolean uncompleted;

    public PayOrderListFragment(AnimationActivity activity, boolean uncompleted) {
        super(activity);
        this.uncompleted = uncompleted;
    }

    @Override
    public void loadCache() {
        // Both branches read a cache keyed by the current user id; only the unfinished branch logs
        // an analytics event, and it does so on every load. listResult stays null when nothing is
        // cached.
        if (uncompleted) {
            SunflowerHelper.logEvent(activity, "2101002_01");
            listResult = CacheManager.getUnfinishedOrders(UserManager.getInstance().getUserId());
        } else {
            listResult = CacheManager.getConsumptionOrders(UserManager.getInstance().getUserId());
        }
    }

    @Override
    public void refreshList(boolean usecache) {
        // With no result yet nothing is bound and the adapter stays null.
        if (listResult != null) {
            if (orderAdapter == null) {
                // Registers the consumption item holder factory under the hash code of PayOrder's
                // class; its listener routes each row's two buttons back into this delegate.
                SparseArray factories = new SparseArray<>();
                factories.put(PayOrder.class.hashCode(), new ConsumptionItemViewHolderFactory(new ConsumptionItemViewHolder.Listener() {

                    @Override
                    public void onCancelClick(PayOrder order) {
                        showCancelDialog(order);
                    }

                    @Override
                    public void onDetailClick(PayOrder order) {
                        requestOrderDetail(order);
                    }
                }));
                // The adapter is built over the payOrders list of listResult itself; the cast
                // assumes listResult is a Pay_order_listResult.
                orderAdapter = new CommonRecyclerViewAdapter<>(((Pay_order_listResult) listResult).payOrders, factories);
                recyclerView.setAdapter(orderAdapter);
            } else {
                // Later refreshes clear the adapter's item list, copy the current orders in and
                // redraw every row.
                orderAdapter.getItems().clear();
                orderAdapter.getItems().addAll(((Pay_order_listResult) listResult).payOrders);
                orderAdapter.notifyDataSetChanged();
            }
        }
    }

    private void requestOrderDetail(PayOrder order) {
        // The detail is fetched by order id; a null response is dropped, so nothing opens, and a
        // non-null one is cast to the detail result type.
        new DelayPayOrderDetailRequest(new RequestListener() {
            @Override
            public void onResponse(Response resp, int errType) {
                if (resp != null) {
                    openOrderDetail((DelayPayOrderDetailRequest.DelayPayOrderDetailResult) resp);
                }
            }
        }, order.id).start(activity);
    }

    private void openOrderDetail(DelayPayOrderDetailRequest.DelayPayOrderDetailResult payOrderDetailResult) {
        // The detail result travels as the "payorder_detail" extra under request code 10011;
        // onActivityResult reloads the list whatever code comes back.
        Intent toMatrixPayOrderIntent = new Intent(activity,
                MatrixPayOrderActivity.class);
        toMatrixPayOrderIntent.putExtra("payorder_detail",
                payOrderDetailResult);
        activity.startActivityForResult(toMatrixPayOrderIntent, 10011);
    }

    /**
     * The dialog is inflated without a parent and shown before its window is moved to the bottom
     * edge.
     */
    private void showCancelDialog(final PayOrder order) {
        LayoutInflater inflate = LayoutInflater.from(this.activity);
        View paramView = inflate.inflate(R.layout.order_cancel_ask_dlg, null);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this.activity, R.style.DialogTheme)
                .setView(paramView).create();
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View paramView) {
                // Buttons action0 to action3 each send a cancel request, using the tapped button's
                // own text as the reason; action4 sends nothing. The dialog closes after any of
                // the five.
                switch (paramView.getId()) {
                    case android.support.v4.R.id.action0:
                    case R.id.action1:
                    case R.id.action2:
                    case R.id.action3:
                        new PayOrderCancelRequest(new RequestListener() {
                            @Override
                            public void onResponse(Response resp, int errType) {
                                // Reloads on every response, including failures, so the list
                                // always reflects the server after a cancel attempt.
                                reload();
                            }
                        }, order, ((TextView) paramView).getText().toString()).start(activity);
                        break;
                    case R.id.action4:
                        break;
                }
                dialog.dismiss();
            }
        };

        // All five buttons share one listener, which tells them apart by view id.
        paramView.findViewById(android.support.v4.R.id.action0).setOnClickListener(listener);
        paramView.findViewById(R.id.action1).setOnClickListener(listener);
        paramView.findViewById(R.id.action2).setOnClickListener(listener);
        paramView.findViewById(R.id.action3).setOnClickListener(listener);
        paramView.findViewById(R.id.action4).setOnClickListener(listener);
    }

    @Override
    public void saveCache(ListResponse paramBaseListResult) {
        // Only a Pay_order_listResult is stored; anything else is ignored. The slot follows the
        // uncompleted flag and the current user id.
        if (paramBaseListResult != null && paramBaseListResult instanceof Pay_order_listResult) {
            if (uncompleted) {
                CacheManager.saveUnfinishedOrders((Pay_order_listResult) paramBaseListResult, UserManager.getInstance().getUserId());
            } else {
                CacheManager.saveConsumptionOrders((Pay_order_listResult) paramBaseListResult, UserManager.getInstance().getUserId());
            }
        }
    }

    @Override
    public void appendResult(ListResponse paramBaseListResult) {
        // The new page is appended into listResult and the combined list is handed to the adapter;
        // this needs both to exist from an earlier refresh.
        if (paramBaseListResult != null && paramBaseListResult instanceof Pay_order_listResult) {
            ((Pay_order_listResult) listResult).addList(((Pay_order_listResult) paramBaseListResult).payOrders);
            orderAdapter.setItems(((Pay_order_listResult) listResult).payOrders);
        }
    }

    @Override
    public CharSequence getTitle() {
        return activity.getString(uncompleted ? R.string.minetab_uncomplete_deals : R.string.minetab_comsumption);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity, including the payment screen opened with 10011, triggers a full
        // reload.
        reload();
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {

    }

    @Override
    public void onDialogAction(LoadingDialog paramLoadingDialog, int paramInt) {

    }

    @Override
    public PagedRequest createRefreshRequest() {
        // A refresh always restarts at page 0 with a page size of 20.
        return new PayOrderListRequest(uncompleted, this, 0, 20);
    }

    @Override
    public PagedRequest createLoadMoreRequest() {
        // The next page number is one past the last loaded page: after page 0 the request asks for
        // page 1. This needs listResult to be non-null.
        return new PayOrderListRequest(uncompleted, this, listResult.page_number + 1, 20);
    }

    @Override
    protected void showEmptyView(boolean isError, boolean netError) {
        // Error state: the empty view shows an icon and a message chosen by netError, the list is
        // hidden and the adapter's rows are dropped.
        if (isError) {
            boolean hasData = isEmptyIconEnabled();
            if (emptyTipView != null && emptyView != null) {
                // setCompoundDrawables does not size the drawable, so bounds of 105 by 130 dp are
                // set first.
                if (hasData) {
                    Drawable vector = activity.getResources().getDrawable(R.drawable.consumption_record_empty);
                    vector.setBounds(0, 0, DensityUtils.dpToPx(105f, activity), DensityUtils.dpToPx(130f, activity));
                    emptyTipView.setCompoundDrawables(null, vector, null, null);
                }
                if (netError) {
                    emptyTipView.setText(R.string.net_fail_tip);
                } else {
                    emptyTipView.setText("未请求到内容，点击再试试吧！");
                }
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (orderAdapter != null)
                    orderAdapter.setItems(new ArrayList<PayOrder>());
            }
        } else {
            // Non-error state only restores visibility; the empty view's text and icon are left as
            // they are.
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
        }
    }
}

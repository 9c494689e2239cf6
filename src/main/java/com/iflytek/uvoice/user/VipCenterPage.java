/*
 * Shows the user's VIP status and the VIP price list, and turns a tapped price into a pay order.
 * onDelayedInit starts the status request and the price request together. Every response arrives
 * in onResponse, which tells them apart by comparing the response's request with the three stored
 * request fields. Tapping a price stores it in selectedPrice, starts an order request and shows a
 * loading dialog; a successful order builds a PayRechargeFragment and swaps its view in as the
 * host's content. From then on this page forwards resume, pause and destroy to that pay page.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.UuidGenerator;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.VipPrice;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.http.recharge.PayOrderGenRequest;
import com.iflytek.uvoice.http.request.VipInfoRequest;
import com.iflytek.uvoice.http.request.VipPriceListRequest;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.http.result.VipPriceListRequestResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.util.SpeakerHelper;

import java.util.ArrayList;

/**
 * 会员中心：用户的会员状态和会员价格；选一个价格下单后，页面换成会员支付（PayRechargeFragment）。
 */
public class VipCenterPage extends ActivityDelegate implements RequestListener, AdapterView.OnItemClickListener {
    /** 会员订单的作品类型 */
    private static final int WORKS_TYPE_VIP = 5;

    private TextView stateText;
    private ArrayAdapter<String> priceAdapter;
    /**
     * Kept parallel to priceAdapter's rows: index i here is the price shown at list position i,
     * which onItemClick relies on.
     */
    private final ArrayList<VipPrice> prices = new ArrayList<VipPrice>();
    private VipInfoRequest vipInfoRequest;
    private VipPriceListRequest priceRequest;
    private PayOrderGenRequest orderRequest;
    private VipPrice selectedPrice;
    /**
     * Set only when an order succeeds. Non-null means the pay view has replaced this page's view
     * and must get the lifecycle calls forwarded below.
     */
    private ActivityDelegate payPage;

    public VipCenterPage(AnimationActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.vipcenter_layout, null);
        stateText = (TextView) view.findViewById(R.id.vip_state);
        ListView priceList = (ListView) view.findViewById(R.id.price_list);
        priceAdapter = new ArrayAdapter<String>(activity, R.layout.vip_price_item, R.id.title);
        priceList.setAdapter(priceAdapter);
        priceList.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void onDelayedInit() {
        vipInfoRequest = new VipInfoRequest(this);
        vipInfoRequest.start(activity);
        priceRequest = new VipPriceListRequest(this);
        priceRequest.start(activity);
    }

    @Override
    public void onResponse(Response response, int errType) {
        // Handlers are chosen by identity. A response whose request is no longer held in a field,
        // such as one from an earlier order replaced by a later tap, matches no branch and is
        // dropped.
        if (response.getHttpRequest() == vipInfoRequest) {
            UserVipInfoRequestResult result = (UserVipInfoRequestResult) response;
            // A transport error or a failed server result shows the retry message instead of a
            // status.
            if (errType != 0 || !result.requestSuccess()) {
                stateText.setText(R.string.network_exception_retry_later);
            } else if (SpeakerHelper.isVip(result)) {
                // The VIP end date from the result fills the placeholder in vip_state_vip.
                stateText.setText(activity.getString(R.string.vip_state_vip, result.vipUser.getEnd_at()));
            } else {
                stateText.setText(R.string.vip_state_notvip);
            }
        } else if (response.getHttpRequest() == priceRequest) {
            VipPriceListRequestResult result = (VipPriceListRequestResult) response;
            // On failure the list is left untouched, so an earlier successful load stays on
            // screen.
            if (errType == 0 && result.requestSuccess()) {
                // Both lists are cleared and refilled in the same loop order, which keeps position
                // i pointing to the same price in each.
                prices.clear();
                prices.addAll(result.vipPrices);
                priceAdapter.clear();
                for (VipPrice price : prices) {
                    // Each row is the price description plus real_amount passed through
                    // PayOrder.getYuan.
                    priceAdapter.add(activity.getString(R.string.vip_price_item, price.getVip_desc(), PayOrder.getYuan(price.real_amount)));
                }
            }
        } else if (response.getHttpRequest() == orderRequest) {
            // The loading dialog opened in onItemClick is closed on every outcome of the order
            // request.
            dismissLoadingDialog();
            Pay_order_genResult result = (Pay_order_genResult) response;
            if (errType != 0) {
                // errType 2 shows the timeout message, and any other non-zero code shows the
                // generic retry message.
                showToastById(errType == 2 ? R.string.network_timeout : R.string.network_exception_retry_later);
            } else if (result.requestSuccess() && result.payOrder != null) {
                // Uses the price stored at tap time together with the order result. A success
                // without a payOrder falls through to the message branch below.
                payPage = new PayRechargeFragment(activity, selectedPrice, result);
                ((BaseTitleActivity) activity).replaceView(payPage.getContentView());
            } else {
                // A server failure, or a success that carries no order, shows the server's own
                // message.
                showToast(result.getMessage());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes prices directly, which is valid because the adapter rows were built
        // from prices in the same order.
        selectedPrice = prices.get(position);
        // Each tap makes a new request with a fresh UUID and WORKS_TYPE_VIP as the works type. It
        // replaces orderRequest, so only the latest order's response is handled.
        orderRequest = new PayOrderGenRequest(this, selectedPrice.getVip_desc(), selectedPrice.id,
                UuidGenerator.generate(), WORKS_TYPE_VIP, null, 1, false, -1);
        orderRequest.start(activity);
        showLoadingDialog(-1, false, 0);
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // The pay page shown inside this page's host gets its resume through this forward.
        if (payPage != null) {
            payPage.onResumed();
        }
    }

    @Override
    public void onPaused() {
        super.onPaused();
        if (payPage != null) {
            // Its pause is forwarded the same way.
            payPage.onPaused();
        }
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        // Each pending request is cancelled and its field cleared, so a late response no longer
        // matches any branch in onResponse.
        if (vipInfoRequest != null) {
            vipInfoRequest.cancelRequest();
            vipInfoRequest = null;
        }
        if (priceRequest != null) {
            priceRequest.cancelRequest();
            priceRequest = null;
        }
        if (orderRequest != null) {
            orderRequest.cancelRequest();
            orderRequest = null;
        }
        // The pay page is destroyed along with this page.
        if (payPage != null) {
            payPage.onDestroyed();
        }
    }

    @Override
    public CharSequence getTitle() {
        return activity.getString(R.string.minetab_vip);
    }

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}

/*
 * Cancels a pay order with a reason. The constructor takes the order's id and number out of a
 * PayOrder, and buildDataJson sends them with the reason after the paging entries. The reply goes
 * through the generic PagedResponseParser into a plain Response.
 */
package com.iflytek.uvoice.http.recharge;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.network.PagedResponseParser;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;

//订单取消
public class PayOrderCancelRequest extends PagedRequest{
    private String payOrderId;
    private String payOrderNo;
    private String reason;

    public PayOrderCancelRequest(RequestListener listener, PayOrder payOrder,String reason) {
        super(listener, "pay_order_cancel");

        // payOrder must be non-null. Only its id and pay_no strings are kept, so later reassigning
        // those fields on the PayOrder does not reach this request.
        payOrderId = payOrder.id;
        payOrderNo = payOrder.pay_no;

        this.reason = reason;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();

        fillPageParams(params);

        params.put("pay_order_id", payOrderId);

        params.put("pay_order_no", payOrderNo);

        params.put("reason", reason);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new Response();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new PagedResponseParser();
    }
}

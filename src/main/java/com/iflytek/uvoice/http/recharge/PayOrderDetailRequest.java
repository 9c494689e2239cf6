/*
 * Fetches one pay order's details. The order id given to the constructor is the only entry in the
 * data JSON, and PayOrderDetailParser turns the reply into a Pay_order_detailResult, the same type
 * returned as the default response.
 */
package com.iflytek.uvoice.http.recharge;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.pay.PayOrderDetailParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;

//订单详情
public class PayOrderDetailRequest extends AuthorizedRequest {
    /**
     * Set once in the constructor and read only when buildDataJson runs, so an instance always
     * asks for the same order.
     */
    private String payOrderId;
    public PayOrderDetailRequest(RequestListener l,String payOrderId){
        super(l, "pay_order_detail");
        this.payOrderId = payOrderId;

    }

    @Override
    public String buildDataJson() {
        ParamMap map = new ParamMap();
        map.put("pay_order_id",payOrderId);
        return new RequestParams().toJson(map);
    }

    @Override
    public Response createDefaultResponse() {
        return new Pay_order_detailResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new PayOrderDetailParser();
    }
}

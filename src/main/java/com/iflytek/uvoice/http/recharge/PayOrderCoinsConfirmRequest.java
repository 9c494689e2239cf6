/*
 * Sends a single pay order id under pay_order_coins_confirm; the id is the only entry in the data
 * JSON. PayOrderCoinsConfirmParser turns the reply into a Pay_order_coins_confirmResult.
 */
package com.iflytek.uvoice.http.recharge;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.pay.PayOrderCoinsConfirmParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;

//币支付确认下单
public class PayOrderCoinsConfirmRequest extends AuthorizedRequest {
    /**
     * Set once in the constructor and read only by buildDataJson.
     */
    private String payOrderId;

    public PayOrderCoinsConfirmRequest(RequestListener l,String payOrderId){
        super(l, "pay_order_coins_confirm");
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
        return new Pay_order_coins_confirmResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new PayOrderCoinsConfirmParser();
    }
}

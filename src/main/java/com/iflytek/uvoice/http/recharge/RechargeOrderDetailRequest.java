/*
 * Fetches one recharge order's details by its id, which is the only entry in the data JSON.
 * RechargeOrderDetailParser reads the reply, and the default response is a
 * Recharge_order_detailResult.
 */
package com.iflytek.uvoice.http.recharge;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderDetailParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_detailResult;

//充值订单详情
public class RechargeOrderDetailRequest extends AuthorizedRequest {

    /**
     * Stored once by the constructor and read only in buildDataJson, so one instance always asks
     * for the same order.
     */
    private String rechargeOrderId;
    public RechargeOrderDetailRequest(RequestListener l,String rechargeOrderId){
        super(l,"recharge_order_detail");
        this.rechargeOrderId = rechargeOrderId;
    }

    @Override
    public String buildDataJson() {
        ParamMap map = new ParamMap();
        map.put("recharge_order_id", rechargeOrderId);
        return new RequestParams().toJson(map);
    }

    @Override
    public Response createDefaultResponse() {
        return new Recharge_order_detailResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new RechargeOrderDetailParser();
    }
}

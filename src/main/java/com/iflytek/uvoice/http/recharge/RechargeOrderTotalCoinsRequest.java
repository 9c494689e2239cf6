/*
 * Requests the recharge coin total with no parameters of its own. RechargeOrderTotalCoinsParser
 * fills a Recharge_order_total_coinsResult from the reply.
 */
package com.iflytek.uvoice.http.recharge;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderTotalCoinsParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;

//查询余币
public class RechargeOrderTotalCoinsRequest extends AuthorizedRequest {

    public RechargeOrderTotalCoinsRequest(RequestListener l) {
        super(l, "recharge_order_total_coins");

    }

    @Override
    public String buildDataJson() {

        // The cast gives null the static type ParamMap, which fixes which toJson overload the call
        // binds to.
        return new RequestParams().toJson((ParamMap) null);
    }

    @Override
    public Response createDefaultResponse() {
        return new Recharge_order_total_coinsResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new RechargeOrderTotalCoinsParser();
    }
}

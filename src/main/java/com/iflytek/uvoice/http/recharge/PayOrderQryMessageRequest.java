/*
 * Queries the payment state of an order by its number, pay type and pay source. It uses the plain
 * BaseResponse and BaseResponseParser, so the caller gets only the common response fields and no
 * order-specific data is parsed here.
 */
package com.iflytek.uvoice.http.recharge;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;

//订单支付查询
public class PayOrderQryMessageRequest extends AuthorizedRequest{

    private String orderNo;
    private int payType;
    private int paySource;

    public PayOrderQryMessageRequest(RequestListener l,String orderNo,int payType,int paySource){
        super(l,"pay_order_qry_message");
        this.orderNo = orderNo;
        this.payType = payType;
        this.paySource = paySource;
    }

    @Override
    public String buildDataJson() {
        ParamMap map = new ParamMap();
        map.put("order_no",orderNo);
        // Both numbers are converted with String.valueOf, so a pay type of 1 is sent as the string
        // "1" rather than the number 1.
        map.put("pay_type",String.valueOf(payType));
        map.put("pay_source",String.valueOf(paySource));
        return new RequestParams().toJson(map);
    }

    @Override
    public Response createDefaultResponse() {
        return new BaseResponse();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new BaseResponseParser();
    }
}

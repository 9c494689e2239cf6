/*
 * Sends the five values of an Alipay order to the server: the constructor captures them,
 * buildDataJson writes them into a ParamMap that RequestParams serialises, and AppAlipayNoParser
 * turns the reply into an App_alipay_noResult. A fresh instance of that same result type also
 * serves as the default response.
 */
package com.iflytek.uvoice.http.recharge;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.pay.AppAlipayNoParser;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

//暂存支付宝订单
public class AppAlipayNoRequest extends AuthorizedRequest {

    private String outTradeNo;
    private String subject;
    private String body;
    private int orderType;
    private String targetId;

    /**
     * All five values are fixed when the request is built. The fields are private and this class
     * has no setters, so one instance always sends the same order.
     */
    public AppAlipayNoRequest(RequestListener l, String outTradeNo, String subject, String body, int orderType,String targetId){
        super(l, "app_alipay_no");
        this.outTradeNo = outTradeNo;
        this.subject = subject;
        this.body = body;
        this.orderType = orderType;
        this.targetId = targetId;
    }

    @Override
    public String buildDataJson() {
        ParamMap map = new ParamMap();
        map.put("out_trade_no",outTradeNo);
        map.put("subject",subject);
        map.put("body",body);
        // order_type goes in as an int, while the other four entries are strings.
        map.put("order_type",orderType);
        map.put("target_id",targetId);
        return new RequestParams().toJson(map);
    }

    @Override
    public Response createDefaultResponse() {
        return new App_alipay_noResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new AppAlipayNoParser();
    }
}

/*
 * Sends a target string and a pay source number, serialised into the data JSON.
 * AppWeixinPryInfoParser turns the reply into an App_weixin_pry_infoResult.
 */
package com.iflytek.uvoice.http.recharge;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.pay.AppWeixinPryInfoParser;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;

//微信订单预下单
public class AppWeixinPryInfoRequest extends AuthorizedRequest {

    private String target;
    private int paySource;

    public AppWeixinPryInfoRequest(RequestListener l,String target,int paySource){
        super(l,"app_weixin_pry_info");
        this.target = target;
        this.paySource = paySource;
    }

    @Override
    public String buildDataJson() {
        ParamMap map = new ParamMap();
        map.put("target",target);
        // pay_source is put in as a raw int here, unlike PayOrderQryMessageRequest, which converts
        // it with String.valueOf first.
        map.put("pay_source",paySource);
        return new RequestParams().toJson(map);
    }

    @Override
    public Response createDefaultResponse() {
        return new App_weixin_pry_infoResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new AppWeixinPryInfoParser();
    }
}

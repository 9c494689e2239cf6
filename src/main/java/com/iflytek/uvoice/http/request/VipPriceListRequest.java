/*
 * Fetches the membership price list through the authorized "vip_price_list" call. The request
 * takes no input beyond the listener, and VipPriceListRequestResult's own parser reads the reply.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.result.VipPriceListRequestResult;

/**
 * 会员价格列表
 */
public class VipPriceListRequest extends AuthorizedRequest {

    public VipPriceListRequest(RequestListener listener) {
        super(listener, "vip_price_list");
    }

    @Override
    public String buildDataJson() {
        // An empty ParamMap gives a body with no call-specific fields, the same as VipInfoRequest.
        return new RequestParams().toJson(new ParamMap());
    }

    @Override
    public Response createDefaultResponse() {
        return new VipPriceListRequestResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new VipPriceListRequestResult.ResponseParser();
    }
}

/*
 * Sends the authorized ads_qry call with no query fields and decodes the reply into an AdsResult
 * through JsonResultParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.AdsResult;

/**
 * 广告位查询（个人页广告）
 */
public class AdsRequest extends AuthorizedRequest {

    public AdsRequest(RequestListener listener) {
        super(listener, "ads_qry");

    }

    @Override
    public String buildDataJson() {
        // No fields are put, so the serialized data is that of an empty ParamMap.
        ParamMap params = new ParamMap();

        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new AdsResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        // The parser targets AdsResult.class, the same class createDefaultResponse returns, so the
        // default and parsed replies share a type.
        return new JsonResultParser(AdsResult.class);
    }
}

/*
 * Sends the authorized banners_qry call carrying a single category field and decodes the reply
 * into a Banners_qryResult with JsonResultParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.Banners_qryResult;

/**
 * 按位置名称查询广告位
 */
public class BannersRequest extends AuthorizedRequest {
    /**
     * Set once in the constructor and sent unchanged under the key category. A null value is
     * handed to ParamMap as is.
     */
    private String category;

    public BannersRequest(String category, RequestListener listener) {
        super(listener, "banners_qry");
        this.category = category;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("category", category);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new Banners_qryResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        // createDefaultResponse and this parser both use Banners_qryResult, so the default and the
        // parsed replies have the same type.
        return new JsonResultParser(Banners_qryResult.class);
    }
}

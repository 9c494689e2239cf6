/*
 * Sends the authorized free_works_qry call without any query fields and decodes the reply into a
 * FreeWorksQueryResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;

/**
 * 查询当前用户的免费作品额度
 */
public class FreeWorksQueryRequest extends AuthorizedRequest {

    public FreeWorksQueryRequest(RequestListener listener) {
        super(listener, "free_works_qry");

    }

    @Override
    public String buildDataJson() {
        // The map stays empty, so the endpoint name alone selects what is queried.
        ParamMap params = new ParamMap();

        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new FreeWorksQueryResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        // Decodes into FreeWorksQueryResult, the same type createDefaultResponse returns.
        return new JsonResultParser(FreeWorksQueryResult.class);
    }
}

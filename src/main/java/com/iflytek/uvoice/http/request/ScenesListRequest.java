/*
 * Sends the authorized scene_list_qry call with no query fields. The reply is handled by the
 * nested ScenesRequestResult.ResponseParser rather than by JsonResultParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.result.ScenesRequestResult;

/**
 * 场景列表
 */
public class ScenesListRequest extends AuthorizedRequest {

    public ScenesListRequest(RequestListener listener) {
        super(listener, "scene_list_qry");

    }

    @Override
    public String buildDataJson() {
        // Nothing is put into the map, so no query fields are sent.
        ParamMap params = new ParamMap();

        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new ScenesRequestResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        // A new instance of the nested parser is created on each call, and its result type matches
        // createDefaultResponse.
        return new ScenesRequestResult.ResponseParser();
    }
}

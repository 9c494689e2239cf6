/*
 * Sends the authorized ring_h5url_get call with a single gen_id field and decodes the reply into a
 * RingH5UrlGetResult with JsonResultParser. It pairs with RingH5UrlGenRequest, which sends
 * works_id instead.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;

/**
 * 按生成任务id取彩铃设置页面地址
 */
public class RingH5UrlGetRequest extends AuthorizedRequest {
    /**
     * Kept from the constructor and sent unchanged under the key gen_id, with no check made here.
     */
    private String genId;

    public RingH5UrlGetRequest(RequestListener listener, String genId) {
        super(listener, "ring_h5url_get");
        this.genId = genId;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("gen_id", genId);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new RingH5UrlGetResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        // The parser and createDefaultResponse both use RingH5UrlGetResult, so the default and
        // parsed replies have one type.
        return new JsonResultParser(RingH5UrlGetResult.class);
    }
}

/*
 * Sends the authorized prog_qry call with one int prog_type field and decodes the reply into a
 * ProgQryResult with JsonResultParser. The type is fixed at construction.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.ProgQryResult;

/**
 * 按节目类型查询节目
 */
public class ProgQryRequest extends AuthorizedRequest {
    /**
     * Set by the constructor and sent unchanged as prog_type, with no check of the value made
     * here.
     */
    private int progType;

    public ProgQryRequest(RequestListener listener, int progType) {
        super(listener, "prog_qry");
        this.progType = progType;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("prog_type", progType);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new ProgQryResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        // ProgQryResult is used both here and in createDefaultResponse, so the two replies share a
        // type.
        return new JsonResultParser(ProgQryResult.class);
    }
}

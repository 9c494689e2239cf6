/*
 * Sends the authorized location_qry call with one int level field and decodes the reply into a
 * LocationQryResult. The level is fixed when the request is constructed.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.LocationQryResult;

/**
 * 查询地区列表
 */
public class LocationQryRequest extends AuthorizedRequest {
    /**
     * Stored from the constructor and sent unchanged as level, with no range check made here.
     */
    private int level;

    public LocationQryRequest(RequestListener listener, int level) {
        super(listener, "location_qry");
        this.level = level;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("level", level);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new LocationQryResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        // The default response and the parsed one are both LocationQryResult.
        return new JsonResultParser(LocationQryResult.class);
    }
}

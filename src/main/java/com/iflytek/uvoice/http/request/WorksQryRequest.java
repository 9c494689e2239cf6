/*
 * Loads one work by id through the authorized "works_qry" call. The body carries only works_id.
 * WorksQryResult's parser turns the reply's "works" object into a Works, and leaves it null when
 * the body is blank or has no such object.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.result.WorksQryResult;

/**
 * 按id查询作品
 */
public class WorksQryRequest extends AuthorizedRequest {
    private String worksId;

    public WorksQryRequest(RequestListener listener, String worksId) {
        super(listener, "works_qry");
        this.worksId = worksId;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("works_id", worksId);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new WorksQryResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new WorksQryResult.ResponseParser();
    }
}

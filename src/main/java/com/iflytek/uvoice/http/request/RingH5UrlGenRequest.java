/*
 * Sends the authorized ring_h5url_gen call for one work id and decodes the reply into a
 * RingH5UrlGenResult with JsonResultParser. RingH5UrlGetRequest is the follow-up call, taking a
 * gen_id instead.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;

/**
 * 为作品生成彩铃设置页面，得到生成任务id
 */
public class RingH5UrlGenRequest extends AuthorizedRequest {
    /**
     * Stored from the constructor and sent as works_id, the same key OfflineWorkUploadRequest uses
     * for its work id.
     */
    private String worksId;

    public RingH5UrlGenRequest(RequestListener listener, String worksId) {
        super(listener, "ring_h5url_gen");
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
        return new RingH5UrlGenResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        // RingH5UrlGenResult is both the parser's target class and the type createDefaultResponse
        // returns.
        return new JsonResultParser(RingH5UrlGenResult.class);
    }
}

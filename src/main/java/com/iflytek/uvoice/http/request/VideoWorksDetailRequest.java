/*
 * Asks the authorized "video_works_detail" call about one video work by its id, sending only
 * "works_id". JsonResultParser maps the reply onto VideoWorksDetailResult, whose single field
 * holds the VideoWorks.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;

/**
 * 视频作品详情（合成状态和视频地址）
 */
public class VideoWorksDetailRequest extends AuthorizedRequest {
    /**
     * The id is sent unchanged; since the request keeps no other state, each instance describes
     * exactly one work.
     */
    private String worksId;

    public VideoWorksDetailRequest(RequestListener listener, String worksId) {
        super(listener, "video_works_detail");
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
        return new VideoWorksDetailResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new JsonResultParser(VideoWorksDetailResult.class);
    }
}

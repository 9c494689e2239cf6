/*
 * Lists video templates page by page through "video_template_list". The only input is the page
 * position set in the constructor.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.PagedRequest;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;

/**
 * 视频模板列表，分页
 */
public class VideoTemplatesRequest extends PagedRequest {

    public VideoTemplatesRequest(RequestListener listener, int pageIndex, int pageSize) {
        super(listener, "video_template_list");
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String buildDataJson() {
        // No request-specific fields are added here; the whole body comes from the inherited
        // buildParamJson, unlike the sibling paged requests that fill a ParamMap themselves.
        return buildParamJson();
    }

    @Override
    public Response createDefaultResponse() {
        return new VideoTemplatesRequestResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new VideoTemplatesRequestResult.ResponseParser();
    }
}

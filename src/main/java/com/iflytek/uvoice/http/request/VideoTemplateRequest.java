/*
 * Fetches the detail of one video template through the authorized "video_template_detail" call,
 * sending only "video_tpl_id". The price request for the same id uses the generic
 * JsonResultParser; this reply is instead read by Video_template_detailResult's own parser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.result.Video_template_detailResult;

/**
 * 视频模板详情
 */
public class VideoTemplateRequest extends AuthorizedRequest {
    private String templateId;

    public VideoTemplateRequest(RequestListener listener, String templateId) {
        super(listener, "video_template_detail");
        this.templateId = templateId;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("video_tpl_id", templateId);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new Video_template_detailResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        // This parser sets result.template only when the body is not blank and holds a "template"
        // object; otherwise template stays null.
        return new Video_template_detailResult.ResponseParser();
    }
}

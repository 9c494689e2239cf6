/*
 * Asks the authorized "video_price_list" call for the price tiers of one video template. The
 * template id is the only field, sent under the key "video_tpl_id". JsonResultParser maps the
 * reply onto Video_price_listResult, and createDefaultResponse supplies an empty object of that
 * same class.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.Video_price_listResult;

/**
 * 视频模板的价格档位
 */
public class VideoPriceRequest extends AuthorizedRequest {
    /**
     * Sent unchanged as video_tpl_id; a null id goes into the map as it is.
     */
    private String templateId;

    public VideoPriceRequest(RequestListener listener, String templateId) {
        super(listener, "video_price_list");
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
        return new Video_price_listResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new JsonResultParser(Video_price_listResult.class);
    }
}

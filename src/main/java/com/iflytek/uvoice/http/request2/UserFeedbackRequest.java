/*
 * Sends the user's feedback text through the authorized "user_feedback" call. Only "content" goes
 * into the body. The reply needs nothing beyond the base status, so a plain BaseResponse and
 * BaseResponseParser are enough.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;

/**
 * 提交意见反馈
 */
public class UserFeedbackRequest extends AuthorizedRequest {
    /**
     * Sent as given; there is no blank or length check before the body is built.
     */
    private String content;

    public UserFeedbackRequest(RequestListener l, String content) {
        super(l, "user_feedback");
        this.content = content;
    }

    @Override
    public Response createDefaultResponse() {
        return new BaseResponse();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new BaseResponseParser();
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();
        pm.put("content", content);
        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }
}

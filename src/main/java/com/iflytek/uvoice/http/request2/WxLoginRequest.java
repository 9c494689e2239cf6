/*
 * Sends a code under user_wx_login and reads only the base response fields through
 * BaseResponseParser, so no user record is parsed from this reply, unlike WxInfoGetRequest.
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

public class WxLoginRequest extends AuthorizedRequest {
    private String code;

    public WxLoginRequest(RequestListener l, String code) {
        super(l, "user_wx_login");
        this.code = code;
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();
        // The body holds just the code under the key code, the same shape WxInfoGetRequest sends.
        pm.put("code", code);
        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }

    @Override
    public Response createDefaultResponse() {
        return new BaseResponse();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new BaseResponseParser();
    }
}

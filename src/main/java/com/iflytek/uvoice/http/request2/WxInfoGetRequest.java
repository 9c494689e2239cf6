/*
 * Sends a code under user_wx_info_get and reads the reply with UserLoginParser into a
 * User_loginResult, the same result type UserLoginRequest produces.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.uvoice.http.parser.user.UserLoginParser;
import com.iflytek.uvoice.http.result.user.User_loginResult;

public class WxInfoGetRequest extends AuthorizedRequest {
    private String code;

    public WxInfoGetRequest(RequestListener l, String code) {
        super(l, "user_wx_info_get");
        this.code = code;
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();
        pm.put("code", code);
        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }

    @Override
    public Response createDefaultResponse() {
        // WxInfoLoader casts the results it checks to User_loginResult, so this type and
        // UserLoginParser must stay in step with that cast.
        return new User_loginResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new UserLoginParser();
    }
}

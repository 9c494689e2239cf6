/*
 * Fetches the user's details under user_detail_qry, which takes no parameters of its own, and
 * parses the reply with UserDetailQryParser into a User_detail_qryResult.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.uvoice.http.parser.user.UserDetailQryParser;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;

/**
 * 获取用户信息
 */
public class UserDetailQryRequest extends AuthorizedRequest {

    public UserDetailQryRequest(RequestListener l) {
        super(l, "user_detail_qry");
    }

    @Override
    public String buildDataJson() {
        RequestParams param = new RequestParams();
        // The cast selects the ParamMap overload of toJson for a bare null argument, and the body
        // carries no data fields.
        return param.toJson((ParamMap) null);
    }

    @Override
    public Response createDefaultResponse() {
        return new User_detail_qryResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new UserDetailQryParser();
    }
}

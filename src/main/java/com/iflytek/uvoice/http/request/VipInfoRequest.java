/*
 * Queries membership data through the authorized "user_vip_info_qry" call. The body carries no
 * user field of its own, and UserVipInfoRequestResult's parser reads the reply.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;

/**
 * 当前用户的会员信息
 */
public class VipInfoRequest extends AuthorizedRequest {

    public VipInfoRequest(RequestListener listener) {
        super(listener, "user_vip_info_qry");

    }

    @Override
    public String buildDataJson() {
        // The body is built from an empty ParamMap, because this call has no parameters of its
        // own.
        ParamMap params = new ParamMap();

        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new UserVipInfoRequestResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new UserVipInfoRequestResult.ResponseParser();
    }
}

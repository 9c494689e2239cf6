/*
 * Builds the authorized user_works_qry_single request that asks for the details of one work. The
 * constructors store the work id and a type value. buildDataJson turns both into the JSON body.
 * The two other overrides supply the empty result object and the parser that the AuthorizedRequest
 * base class works with for the reply.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.user.UserWorksQrySingleParser;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

/**
 * 查询单个作品详情
 */
public class UserWorksQrySingleRequest extends AuthorizedRequest {

    private String worksId;
    private int type;

    public UserWorksQrySingleRequest(RequestListener listener, String worksId){
        // The two-argument form sends a type of 1. The type is passed through as-is, and nothing
        // in this class gives it a meaning.
        this(listener, worksId, 1);
    }

    public UserWorksQrySingleRequest(RequestListener listener, String worksId, int type){
        super(listener, "user_works_qry_single");
        this.worksId = worksId;
        this.type = type;
    }


    @Override
    public String buildDataJson() {
        // Both fields go into the map even when worksId is null. What a null value becomes in the
        // JSON depends on ParamMap and RequestParams.
        ParamMap data = new ParamMap();
        data.put("works_id",worksId);
        data.put("type",type);
        RequestParams requestParams = new RequestParams();
        return requestParams.toJson(data);
    }

    @Override
    public Response createDefaultResponse() {
        return new User_works_qry_singleResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new UserWorksQrySingleParser();
    }


}

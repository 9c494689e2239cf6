/*
 * Asks under user_favorite_qry about the user's favourite for one work id and parses the reply
 * with UserFavoriteQryParser into a User_favorite_qryResult. needWorks is an int switch sent as
 * need_works.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.uvoice.http.parser.user.UserFavoriteQryParser;
import com.iflytek.uvoice.http.result.user.User_favorite_qryResult;

/**
 * 配音收藏查询
 */
public class UserFavoriteQryRequest extends AuthorizedRequest {
    private String worksId;
    private int needWorks;

    /**
     * Both values are stored as given, and worksId is passed on to works_id without any null or
     * empty check.
     */
    public UserFavoriteQryRequest(RequestListener l, String worksId, int needWorks) {
        super(l, "user_favorite_qry");
        this.worksId = worksId;
        this.needWorks = needWorks;
    }

    @Override
    public Response createDefaultResponse() {
        return new User_favorite_qryResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new UserFavoriteQryParser();
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();
        pm.put("works_id", worksId);
        pm.put("need_works", needWorks);
        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }
}

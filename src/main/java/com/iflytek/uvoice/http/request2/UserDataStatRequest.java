/*
 * Asks the user_data_stat action for per-user counts, with four int switches choosing which counts
 * to include. UserDataStatParser turns the reply into a User_data_statResult.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.uvoice.http.parser.user.UserDataStatParser;
import com.iflytek.uvoice.http.result.user.User_data_statResult;

/**
 * 用户数量统计
 */
public class UserDataStatRequest extends AuthorizedRequest {
    /**
     * The zero initialisers are overwritten by the only constructor, so every field always ends up
     * holding the caller's value.
     */
    private int need = 0;
    private int needWorks = 0;
    private int needFav = 0;
    private int needDrafts = 0;

    public UserDataStatRequest(RequestListener listener, int need, int needWorks, int needFav, int needDrafts) {
        super(listener, "user_data_stat");

        this.need = need;
        this.needWorks = needWorks;
        this.needFav = needFav;
        this.needDrafts = needDrafts;
    }

    @Override
    public Response createDefaultResponse() {
        return new User_data_statResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new UserDataStatParser();
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();
        // All four switches are put into the map on every request, whatever their value, under
        // need, need_works, need_fav and need_drafts.
        pm.put("need", need);
        pm.put("need_works", needWorks);
        pm.put("need_fav", needFav);
        pm.put("need_drafts", needDrafts);

        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }
}

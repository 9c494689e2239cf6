/*
 * Adds one work to the user's favourites under user_favorite_save by sending its id as works_id.
 * Only the base response fields are read back through BaseResponseParser.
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
 * 增加用户收藏
 */
public class UserFavoriteSaveRequest extends AuthorizedRequest {
    private String worksId;

    public UserFavoriteSaveRequest(RequestListener l, String worksId) {
        super(l, "user_favorite_save");
        this.worksId = worksId;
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
        // The single id goes in as a scalar value, whereas UserFavoritesRemoveRequest removes by
        // sending a list under works_ids.
        pm.put("works_id", worksId);
        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }
}

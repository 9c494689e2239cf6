/*
 * Removes favourites under user_favorites_remove by sending the chosen work ids as a list under
 * works_ids. The reply is read only for its base response fields.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.domain.network.RequestParams;

import java.util.ArrayList;

/**
 * 取消用户收藏
 */
public class UserFavoritesRemoveRequest extends AuthorizedRequest {

    private ArrayList<String> worksIds;

    public UserFavoritesRemoveRequest(RequestListener l, ArrayList<String> worksIds) {
        super(l, "user_favorites_remove");

        // 要取消的配音ID
        this.worksIds = worksIds;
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
        RequestParams param = new RequestParams();
        // With no scalar parameters the map argument is null. The list reference stored by the
        // constructor is read here, so later edits to it by the caller are sent too.
        return param.toJson(null, this.worksIds, "works_ids");
    }
}

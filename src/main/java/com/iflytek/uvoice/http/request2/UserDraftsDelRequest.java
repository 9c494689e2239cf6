/*
 * Deletes one or more drafts under user_drafts_del by sending their ids as a list under
 * drafts_ids. The reply is read only for its base response fields.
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
 * 删除草稿箱
 */
public class UserDraftsDelRequest extends AuthorizedRequest {
    /**
     * The list is kept by reference, so changes the caller makes to it before buildDataJson runs
     * show up in the request.
     */
    private ArrayList<String> draftsIds;

    public UserDraftsDelRequest(RequestListener requestListener, ArrayList<String> draftsIds) {
        super(requestListener, "user_drafts_del");
        this.draftsIds = draftsIds;
    }

    @Override
    public String buildDataJson() {
        RequestParams param = new RequestParams();
        // No scalar parameters are needed, so the map argument is null and only the id list is
        // sent.
        return param.toJson(null, this.draftsIds, "drafts_ids");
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

/*
 * Deletes the user's works under user_works_delete, sending the work ids as a list under works_ids
 * together with a speaker_type value. The reply is read only for its base response fields.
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

import java.util.List;

/**
 * 删除用户配音
 */
public class UserWorksDeleteRequest extends AuthorizedRequest {
    private List<String> worksIds;
    private int speakerType;

    public UserWorksDeleteRequest(RequestListener l, List<String> worksIds, int speakerTyp) {

        super(l, "user_works_delete");
        this.worksIds = worksIds;
        this.speakerType = speakerTyp;
    }

    @Override
    public String buildDataJson() {
        ParamMap paramMap = new ParamMap();
        paramMap.put("speaker_type", speakerType);
        RequestParams param = new RequestParams();
        // Unlike the other list-based deletes here, a real map is passed so that speaker_type
        // travels in the same body as the id list.
        return param.toJson(paramMap, worksIds, "works_ids");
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

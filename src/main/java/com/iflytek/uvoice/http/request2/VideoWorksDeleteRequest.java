/*
 * Builds the authorized video_works_delete request, which removes several video works of one user
 * in a single call. The constructor keeps the user id and the list of work ids. buildDataJson puts
 * user_id in a map and hands the id list to RequestParams separately under the works_ids key. The
 * reply is read as a plain BaseResponse, so the caller gets only the base response fields.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;

import java.util.List;

/**
 * 删除视频作品
 */
public class VideoWorksDeleteRequest extends AuthorizedRequest {

    private String userId;
    /**
     * The list is stored by reference, so changes the caller makes before the body is built show
     * up in the request.
     */
    private List<String> worksIds;


    public VideoWorksDeleteRequest(RequestListener listener, String userId, List<String> worksIds) {
        super(listener, "video_works_delete");
        this.userId = userId;
        this.worksIds = worksIds;
    }

    @Override
    public String buildDataJson() {
        ParamMap data = new ParamMap();
        data.put("user_id", userId);

        RequestParams requestParams = new RequestParams();
        // The id list is not put into the map but goes through a separate toJson overload that
        // takes its key name.
        return requestParams.toJson(data, worksIds, "works_ids");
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

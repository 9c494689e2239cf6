/*
 * Builds the paged video_works_list request for one user's video works. The constructor sets the
 * inherited pageIndex and pageSize fields. buildDataJson adds user_id, then calls fillPageParams
 * so the paging values join the same map before it is serialized. VideoWorksListParser reads the
 * reply into a VideoWorksListResult.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.user.VideoWorksListParser;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;

/**
 * Title: @VideoWorksListRequest
 * Description: 视频作品列表
 */
public class VideoWorksListRequest extends PagedRequest {

    public String userId;

    public VideoWorksListRequest(RequestListener listener, int pageIndex, int pageSize, String userId) {
        super(listener, "video_works_list");
        // pageIndex and pageSize belong to PagedRequest. They are set after super so that
        // fillPageParams sees them when the body is built.
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.userId = userId;
    }

    @Override
    public String buildDataJson() {
        ParamMap data = new ParamMap();
        data.put("user_id", userId);
        fillPageParams(data);
        RequestParams requestParams = new RequestParams();
        return requestParams.toJson(data);
    }


    @Override
    public Response createDefaultResponse() {
        return new VideoWorksListResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new VideoWorksListParser();
    }


}

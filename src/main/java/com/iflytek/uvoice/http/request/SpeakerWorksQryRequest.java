/*
 * Builds a paged, authorized speaker_works_qry call for one speaker. The constructor fills the
 * inherited pageIndex and pageSize, and buildDataJson puts speaker_no and the total-count flag
 * before fillPageParams adds the paging fields to the same map.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;

/**
 * 主播的作品，分页
 */
public class SpeakerWorksQryRequest extends PagedRequest {
    private boolean needTotalCount;
    private String speakerNo;

    /**
     * Here the listener comes first, unlike BgMusicListRequest, where it follows the paging
     * values.
     */
    public SpeakerWorksQryRequest(RequestListener listener, int pageIndex, int pageSize, boolean needTotalCount, String speakerNo) {
        super(listener, "speaker_works_qry");
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.needTotalCount = needTotalCount;
        this.speakerNo = speakerNo;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("speaker_no", speakerNo);
        // true is sent as 1 and false as 0.
        params.put("need_total_count", needTotalCount ? 1 : 0);
        // Must run before toJson, since only the map's contents at that point are serialized.
        fillPageParams(params);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new SpeakerWorksQryResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new JsonResultParser(SpeakerWorksQryResult.class);
    }
}

/*
 * Builds the paged "speakers_qry_by_categ" call, which lists speakers by category name and speaker
 * type. The constructor stores the filters and the page position, and buildDataJson writes them
 * into one ParamMap that becomes the JSON body. The two factory methods supply an empty
 * SpeakersQryByCategResult and a JsonResultParser that fills that same class from the reply.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

/**
 * 按分类（标签名）和主播类型查询主播，分页
 */
public class SpeakersQryByCategRequest extends PagedRequest {
    private String categName;
    private int speakerType;
    /**
     * These int flags are sent exactly as given; BaseAnchorTabFragment passes 1 for
     * need_total_count, 0 for need_top_private, 1 for qry_offline_speaker and 0 for categId.
     */
    private int needTotalCount;
    private int needTopPrivate;
    private int qryOfflineSpeaker;
    private int categId;

    public SpeakersQryByCategRequest(int pageIndex, int pageSize, RequestListener listener, String categName, int speakerType, int needTotalCount, int needTopPrivate, int qryOfflineSpeaker, int categId) {
        super(listener, "speakers_qry_by_categ");
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.categName = categName;
        this.speakerType = speakerType;
        this.needTotalCount = needTotalCount;
        this.needTopPrivate = needTopPrivate;
        this.qryOfflineSpeaker = qryOfflineSpeaker;
        this.categId = categId;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        // categName may be null; BaseAnchorTabFragment passes null when its tab has no tag, and
        // the value goes into the map unchanged.
        params.put("categ_name", categName);
        params.put("speaker_type", speakerType);
        params.put("need_total_count", needTotalCount);
        params.put("need_top_private", needTopPrivate);
        params.put("qry_offline_speaker", qryOfflineSpeaker);
        params.put("categ_id", categId);
        // Paging comes from the inherited fillPageParams, so pageIndex and pageSize must already
        // be set, as the constructor does.
        fillPageParams(params);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new SpeakersQryByCategResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new JsonResultParser(SpeakersQryByCategResult.class);
    }
}

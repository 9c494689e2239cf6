/*
 * Sends the authorized speaker_qry call with a single speaker_no string field. The reply is
 * decoded by the parser nested in SpeakerQryResult instead of by JsonResultParser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.result.SpeakerQryResult;

/**
 * 按编号查询主播详情
 */
public class SpeakerQryRequest extends AuthorizedRequest {
    /**
     * A string number, sent unchanged as speaker_no; SpeakerWorksQryRequest sends the same key.
     */
    private String speakerNo;

    public SpeakerQryRequest(RequestListener listener, String speakerNo) {
        super(listener, "speaker_qry");
        this.speakerNo = speakerNo;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("speaker_no", speakerNo);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new SpeakerQryResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        // The nested SpeakerQryResult.ResponseParser is created fresh on each call and pairs with
        // the SpeakerQryResult default response.
        return new SpeakerQryResult.ResponseParser();
    }
}

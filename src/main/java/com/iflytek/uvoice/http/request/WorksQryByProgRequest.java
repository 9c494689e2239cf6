/*
 * Lists the works under one prog number, one page at a time, through "works_qry_by_prog". Only
 * prog_no and the paging fields go into the body. The generic JsonResultParser maps the reply onto
 * WorksQryByProgResult, instead of a hand-written parser.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;

/**
 * 一个分类方式（prog）下的作品，按分类方式ID查询，分页
 */
public class WorksQryByProgRequest extends PagedRequest {
    /**
     * Kept as a string and sent as prog_no without any checks; null goes into the map as it is.
     */
    private String progNo;

    public WorksQryByProgRequest(RequestListener listener, String progNo, int pageIndex, int pageSize) {
        super(listener, "works_qry_by_prog");
        this.progNo = progNo;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("prog_no", progNo);
        // Paging is appended after prog_no by the inherited fillPageParams, using the pageIndex
        // and pageSize set in the constructor.
        fillPageParams(params);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new WorksQryByProgResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new JsonResultParser(WorksQryByProgResult.class);
    }
}

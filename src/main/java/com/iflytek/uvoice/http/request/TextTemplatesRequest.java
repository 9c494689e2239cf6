/*
 * Queries text templates under one tag name, one page at a time, through "text_templates_qry". The
 * constructor sets the page position. setFirstPage may be called before the body is built to ask
 * the server for a total count as well. TextTemplatesRequestResult's own parser reads the reply.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.result.TextTemplatesRequestResult;

/**
 * 按标签名查询文案模板，分页；首页另要总数
 */
public class TextTemplatesRequest extends PagedRequest {
    private String tagName;
    /**
     * Defaults to false, so need_total_count stays 0 unless setFirstPage(true) is called before
     * buildDataJson runs.
     */
    private boolean firstPage;

    public TextTemplatesRequest(String tagName, int pageIndex, int pageSize, RequestListener listener) {
        super(listener, "text_templates_qry");
        this.tagName = tagName;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("tag_name", tagName);
        // Example: after setFirstPage(true) the body carries need_total_count 1; otherwise it
        // carries 0.
        params.put("need_total_count", firstPage ? 1 : 0);
        fillPageParams(params);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new TextTemplatesRequestResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new TextTemplatesRequestResult.ResponseParser();
    }
}

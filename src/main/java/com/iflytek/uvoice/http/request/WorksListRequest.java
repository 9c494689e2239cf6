/*
 * Lists works by type and tag name, one page at a time, through "works_list_qry". The constructor
 * fixes the two filters and the page position. buildDataJson writes the filters first and then the
 * paging fields into one map, and WorksRequestResult's parser reads the reply.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.result.WorksRequestResult;

/**
 * 按标签名查询作品，分页
 */
public class WorksListRequest extends PagedRequest {
    /**
     * Passed through as a plain string; its value is not checked here, and null goes into the map
     * unchanged.
     */
    private String worksType;
    private String tagName;

    public WorksListRequest(String worksType, String tagName, int pageIndex, int pageSize, RequestListener listener) {
        super(listener, "works_list_qry");
        this.worksType = worksType;
        this.tagName = tagName;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("works_type", worksType);
        params.put("tag_name", tagName);
        // The inherited fillPageParams adds paging after the filters; it relies on the pageIndex
        // and pageSize assigned in the constructor.
        fillPageParams(params);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new WorksRequestResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new WorksRequestResult.ResponseParser();
    }
}

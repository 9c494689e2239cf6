/*
 * Builds a paged, authorized bgmusics_qry_by_categ call. The constructor stores page index and
 * size on the inherited PagedRequest fields, and buildDataJson combines the category name, a
 * total-count flag and the paging fields into one JSON parameter set.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;

/**
 * 按分类名查询背景音乐，分页
 */
public class BgMusicListRequest extends PagedRequest {
    private boolean needTotalCount;
    private String categName;

    /**
     * The listener is the fourth argument, after the three paging values and before categName.
     */
    public BgMusicListRequest(int pageIndex, int pageSize, boolean needTotalCount, RequestListener listener, String categName) {
        super(listener, "bgmusics_qry_by_categ");
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.needTotalCount = needTotalCount;
        this.categName = categName;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("categ_name", categName);
        // The boolean is sent as an int: true becomes 1 and false becomes 0.
        params.put("need_total_count", needTotalCount ? 1 : 0);
        // fillPageParams runs after the query fields are put, so whatever it adds lands in the
        // same map that is serialized next.
        fillPageParams(params);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new Bgmusics_qry_by_categResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new JsonResultParser(Bgmusics_qry_by_categResult.class);
    }
}

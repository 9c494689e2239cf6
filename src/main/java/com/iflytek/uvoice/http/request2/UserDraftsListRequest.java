/*
 * Requests one page of the user's drafts under user_drafts_list_qry, filtered by a drafts type,
 * and parses it with UserDraftsListParser into a User_drafts_list_qryResult. Paging lives in the
 * inherited pageIndex and pageSize fields. The inherited fillPageParams is handed the same map
 * after the draft-specific keys are added.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.uvoice.http.parser.user.UserDraftsListParser;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;

/**
 * 草稿箱列表展示
 */
public class UserDraftsListRequest extends PagedRequest {
    private int draftsType;
    private int needTotalCount;

    public UserDraftsListRequest(RequestListener l, int pageIndex, int pageSize, int draftsType, int needTotalCount) {
        super(l, "user_drafts_list_qry");
        this.draftsType = draftsType;
        this.needTotalCount = needTotalCount;
        // pageIndex and pageSize are inherited fields set after super, so buildDataJson sees the
        // caller's values.
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public Response createDefaultResponse() {
        return new User_drafts_list_qryResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new UserDraftsListParser();
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();
        pm.put("drafts_type", draftsType);
        pm.put("need_total_count", needTotalCount);
        fillPageParams(pm);
        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }
}

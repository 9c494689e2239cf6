/*
 * Requests a page of recharge recommendations for one user under recharge_recommend_list and
 * parses them with RechargeRecommendListParser into a Recharge_recommend_listResult. Unlike the
 * PagedRequest classes, it keeps its own paging fields and writes them into the body by hand,
 * together with the user id and a query mode.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.uvoice.http.parser.user.RechargeRecommendListParser;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;

/**
 * 充值推荐列表
 */
public class RechargeRecommendListRequest extends AuthorizedRequest {
    private int pageSize;
    private int pageIndex;
    private String userId;
    private int qryMode;

    /**
     * The argument order puts pageSize before pageIndex, the reverse of the PagedRequest-based
     * constructors here, so swapped arguments compile but ask for the wrong page.
     */
    public RechargeRecommendListRequest(RequestListener l, int pageSize, int pageIndex, String userId, int qryMode) {
        super(l, "recharge_recommend_list");
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.userId = userId;
        this.qryMode = qryMode;
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();
        pm.put("page_size", pageSize);
        pm.put("page_index", pageIndex);
        pm.put("user_id", userId);
        pm.put("qry_mode", qryMode);
        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }

    @Override
    public Response createDefaultResponse() {
        return new Recharge_recommend_listResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new RechargeRecommendListParser();
    }
}

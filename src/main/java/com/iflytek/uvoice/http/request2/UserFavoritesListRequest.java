/*
 * Requests one page of the user's favourites under user_favorites_qry_list and parses it with
 * UserFavoritesListParser into a User_favorites_qry_listResult. Three int switches choose whether
 * the reply carries a total count, the data list and the work details. The inherited paging fields
 * are passed to fillPageParams on the same map.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.uvoice.http.parser.user.UserFavoritesListParser;
import com.iflytek.uvoice.http.result.user.User_favorites_qry_listResult;

/**
 * 收藏列表
 */
public class UserFavoritesListRequest extends PagedRequest {

    /**
     * These switches are public and are read only in buildDataJson, so a change made before the
     * body is built is what gets sent.
     */
    public int needTotalCount;
    public int needDataList;
    public int needWorks;

    public UserFavoritesListRequest(RequestListener l, int pageIndex, int pageSize, int needTotalCount,
                                    int needDataList, int needWorks) {
        super(l, "user_favorites_qry_list");
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;

        this.needTotalCount = needTotalCount;
        this.needDataList = needDataList;

        this.needWorks = needWorks;
    }

    @Override
    public Response createDefaultResponse() {
        return new User_favorites_qry_listResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new UserFavoritesListParser();
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();

        pm.put("need_total_count", this.needTotalCount);
        pm.put("need_data_list", this.needDataList);

        pm.put("need_works", this.needWorks);
        fillPageParams(pm);
        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }
}

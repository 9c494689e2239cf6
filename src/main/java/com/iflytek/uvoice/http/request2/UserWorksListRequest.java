/*
 * Requests one page of the user's works under user_works_qry_list and parses it with
 * UserWorksListParser into a Qry_user_works_listResult. The body fixes need_data_list and
 * works_type to the string "1", takes need_total_count as a caller string and takes speaker_type
 * as an int. It then hands the same map to the inherited fillPageParams.
 */
package com.iflytek.uvoice.http.request2;

import android.util.Log;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.uvoice.http.parser.user.UserWorksListParser;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;

/**
 * 用户作品列表请求
 */
public class UserWorksListRequest extends PagedRequest {
    /**
     * needTotalCount is a String here, unlike the int switches of the other list requests, and is
     * sent exactly as given.
     */
    private String needTotalCount;
    private int speakerType;

    public UserWorksListRequest(RequestListener l, int pageIndex, int pageSize, String needTotalCount, int speakerType) {
        super(l, "user_works_qry_list");
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.needTotalCount = needTotalCount;
        this.speakerType = speakerType;
        // Writes the constructor arguments to the Android debug log under the tag url, printing
        // the listener through its toString.
        Log.d("url", "Qry_user_works_listRequest() called with: l = [" + l + "], pageIndex = [" + pageIndex + "], pageSize = [" + pageSize + "], need_total_count = [" + needTotalCount + "], speaker_type = [" + speakerType + "]");
    }

    @Override
    public String buildDataJson() {
        ParamMap paramMap = new ParamMap();
        paramMap.put("need_total_count", needTotalCount);
        paramMap.put("need_data_list", "1");
        paramMap.put("speaker_type", speakerType);
        paramMap.put("works_type", "1");
        fillPageParams(paramMap);  // 构建分页参数
        return new RequestParams().toJson(paramMap);
    }

    @Override
    public Response createDefaultResponse() {
        return new Qry_user_works_listResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new UserWorksListParser();
    }
}

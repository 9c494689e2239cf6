/*
 * Parses a paged drafts-list reply into a User_drafts_list_qryResult. Base fields come from
 * parserBaseParam, each element of the body's userDraftsList array becomes a UserDrafts in array
 * order, and parsePageInfo reads the paging fields from the same JSON object.
 */
package com.iflytek.uvoice.http.parser.user;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.PagedResponseParser;
import com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult;
import java.io.IOException;
import java.util.ArrayList;

public class UserDraftsListParser extends PagedResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        User_drafts_list_qryResult result = new User_drafts_list_qryResult();
        parserBaseParam(result, text);
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONArray userDraftsListArray = json.getJSONArray("userDraftsList");
            // If the array is missing, userDraftsList is never created, while an empty array
            // yields an empty, non-null list.
            if (userDraftsListArray != null) {
                result.userDraftsList = new ArrayList<UserDrafts>();
                for (int i = 0; i < userDraftsListArray.size(); i++) {
                    result.userDraftsList.add(new UserDrafts(userDraftsListArray.getJSONObject(i)));
                }
            }
            // Page info is parsed even when userDraftsList is absent, but only when the body is
            // not blank.
            parsePageInfo(result, json);
        }
        return result;
    }
}

/*
 * Parses a paged works-list reply into a Qry_user_works_listResult. parserBaseParam sets the base
 * fields, each element of the userWorksList array becomes a UserWorks in order, and parsePageInfo
 * reads paging values from the same body.
 */
package com.iflytek.uvoice.http.parser.user;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.PagedResponseParser;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import java.io.IOException;
import java.util.ArrayList;

public class UserWorksListParser extends PagedResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        Qry_user_works_listResult result = new Qry_user_works_listResult();
        parserBaseParam(result, text);
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONArray userWorksListArray = json.getJSONArray("userWorksList");
            // userWorksList is only created when the array exists, and an empty array gives an
            // empty list.
            if (userWorksListArray != null) {
                result.userWorksList = new ArrayList<UserWorks>();
                for (int i = 0; i < userWorksListArray.size(); i++) {
                    result.userWorksList.add(new UserWorks(userWorksListArray.getJSONObject(i)));
                }
            }
            // Called for any non-blank body, even when the works array was missing.
            parsePageInfo(result, json);
        }
        return result;
    }
}

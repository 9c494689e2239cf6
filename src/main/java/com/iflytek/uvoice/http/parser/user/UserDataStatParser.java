/*
 * Builds a User_data_statResult from a stats reply. parserBaseParam fills the base fields, then
 * works_count, fav_count and drafts_count are read from the JSON body as ints, each only when its
 * key is present.
 */
package com.iflytek.uvoice.http.parser.user;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.user.User_data_statResult;
import java.io.IOException;

public class UserDataStatParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        User_data_statResult result = new User_data_statResult();
        parserBaseParam(result, text);
        // Body parsing is skipped when the body is blank, so all three counters keep their
        // constructed values.
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            // Each key is checked on its own, so a reply carrying only fav_count updates that
            // field and leaves the other two untouched.
            if (json.containsKey("works_count")) {
                result.works_count = NumberParser.parseInt(json.getString("works_count"));
            }
            if (json.containsKey("fav_count")) {
                result.fav_count = NumberParser.parseInt(json.getString("fav_count"));
            }
            if (json.containsKey("drafts_count")) {
                result.drafts_count = NumberParser.parseInt(json.getString("drafts_count"));
            }
        }
        return result;
    }
}

/*
 * Parses a single-work query reply into a User_works_qry_singleResult. After parserBaseParam sets
 * the base fields, the body's user_works object becomes a UserWorks, and the int fields percent
 * and remaining_time are read when present.
 */
package com.iflytek.uvoice.http.parser.user;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import java.io.IOException;

public class UserWorksQrySingleParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        User_works_qry_singleResult result = new User_works_qry_singleResult();
        parserBaseParam(result, text);
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONObject user_worksJson = json.getJSONObject("user_works");
            // Each of the three body fields is optional and read on its own. A reply with only
            // percent, for example, leaves user_works and remaining_time at their constructed
            // values.
            if (user_worksJson != null) {
                result.user_works = new UserWorks(user_worksJson);
            }
            if (json.containsKey("percent")) {
                result.percent = NumberParser.parseInt(json.getString("percent"));
            }
            if (json.containsKey("remaining_time")) {
                result.remaining_time = NumberParser.parseInt(json.getString("remaining_time"));
            }
        }
        return result;
    }
}

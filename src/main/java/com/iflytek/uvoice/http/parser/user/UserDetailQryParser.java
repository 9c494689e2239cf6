/*
 * Parses a user-detail reply into a User_detail_qryResult. It reads the base fields with
 * parserBaseParam and then wraps the body's userInfo object in a UserInfo.
 */
package com.iflytek.uvoice.http.parser.user;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;
import java.io.IOException;

public class UserDetailQryParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        User_detail_qryResult result = new User_detail_qryResult();
        parserBaseParam(result, text);
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONObject userInfoJson = json.getJSONObject("userInfo");
            // fastjson's getJSONObject returns null for a missing key, so without userInfo the
            // field is never assigned.
            if (userInfoJson != null) {
                result.userInfo = new UserInfo(userInfoJson);
            }
        }
        return result;
    }
}

/*
 * Parses a favorite-status reply into a User_favorite_qryResult. After parserBaseParam sets the
 * base fields, is_stored is read from the JSON body and converted to an int through NumberParser.
 */
package com.iflytek.uvoice.http.parser.user;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.user.User_favorite_qryResult;
import java.io.IOException;

public class UserFavoriteQryParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        User_favorite_qryResult result = new User_favorite_qryResult();
        parserBaseParam(result, text);
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            // When the key is missing or the body is blank, is_stored keeps the value the result
            // was constructed with.
            if (json.containsKey("is_stored")) {
                result.is_stored = NumberParser.parseInt(json.getString("is_stored"));
            }
        }
        return result;
    }
}

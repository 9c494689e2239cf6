/*
 * Turns a bind-recommender reply into a User_bind_recommenderResult. parserBaseParam reads the
 * shared base fields first, then the optional recommended_award_amount is taken from the JSON body
 * as an int.
 */
package com.iflytek.uvoice.http.parser.user;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.user.User_bind_recommenderResult;
import java.io.IOException;

public class UserBindRecommenderParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        User_bind_recommenderResult result = new User_bind_recommenderResult();
        parserBaseParam(result, text);
        // With a blank body only the base fields are set, and recommended_award_amount keeps the
        // value the result was constructed with.
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            if (json.containsKey("recommended_award_amount")) {
                result.recommended_award_amount = NumberParser.parseInt(json.getString("recommended_award_amount"));
            }
        }
        return result;
    }
}

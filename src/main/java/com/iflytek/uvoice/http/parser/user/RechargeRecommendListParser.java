/*
 * Builds a Recharge_recommend_listResult. parserBaseParam fills the common fields. From the body
 * it reads the rechargeRecommends array as RechargeRecommend objects, plus the total_user_count
 * and total_coin_amount totals, and then parsePageInfo adds paging data. Each part is read on its
 * own, so a missing key affects only its own field.
 */
package com.iflytek.uvoice.http.parser.user;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.RechargeRecommend;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.PagedResponseParser;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import java.io.IOException;
import java.util.ArrayList;

public class RechargeRecommendListParser extends PagedResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        Recharge_recommend_listResult result = new Recharge_recommend_listResult();
        parserBaseParam(result, text);
        // A blank body leaves the list, both totals and the page info unset.
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONArray rechargeRecommendsArray = json.getJSONArray("rechargeRecommends");
            // Only a present array creates the list. An absent key yields null instead of an empty
            // list.
            if (rechargeRecommendsArray != null) {
                result.rechargeRecommends = new ArrayList<RechargeRecommend>();
                for (int i = 0; i < rechargeRecommendsArray.size(); i++) {
                    result.rechargeRecommends.add(new RechargeRecommend(rechargeRecommendsArray.getJSONObject(i)));
                }
            }
            // The totals are read as text and converted with NumberParser.parseInt. A missing key
            // leaves that total at its default.
            if (json.containsKey("total_user_count")) {
                result.total_user_count = NumberParser.parseInt(json.getString("total_user_count"));
            }
            if (json.containsKey("total_coin_amount")) {
                result.total_coin_amount = NumberParser.parseInt(json.getString("total_coin_amount"));
            }
            parsePageInfo(result, json);
        }
        return result;
    }
}

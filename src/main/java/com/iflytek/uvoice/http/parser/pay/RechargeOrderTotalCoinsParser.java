/*
 * Builds a Recharge_order_total_coinsResult. parserBaseParam fills the common fields, and then the
 * body's total_coins value is read as text and converted with NumberParser.parseInt.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;
import java.io.IOException;

public class RechargeOrderTotalCoinsParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        Recharge_order_total_coinsResult result = new Recharge_order_total_coinsResult();
        parserBaseParam(result, text);
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            // Reading the value as a string lets both numeric and quoted values go through the
            // same conversion. Without the key, total_coins keeps its default.
            if (json.containsKey("total_coins")) {
                result.total_coins = NumberParser.parseInt(json.getString("total_coins"));
            }
        }
        return result;
    }
}

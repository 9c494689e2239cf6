/*
 * Builds a Recharge_order_listResult. parserBaseParam fills the common fields, each element of the
 * body's rechargeOrders array becomes a RechargeOrder, and parsePageInfo reads paging data from
 * the same JSON object.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.PagedResponseParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;
import java.io.IOException;
import java.util.ArrayList;

public class RechargeOrderListParser extends PagedResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        Recharge_order_listResult result = new Recharge_order_listResult();
        parserBaseParam(result, text);
        // A blank body leaves both the list and the paging fields unset.
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONArray rechargeOrdersArray = json.getJSONArray("rechargeOrders");
            // Only a present array creates the list, so callers see null for a missing key and an
            // empty list for an empty array.
            if (rechargeOrdersArray != null) {
                result.rechargeOrders = new ArrayList<RechargeOrder>();
                for (int i = 0; i < rechargeOrdersArray.size(); i++) {
                    result.rechargeOrders.add(new RechargeOrder(rechargeOrdersArray.getJSONObject(i)));
                }
            }
            // Runs whether or not rechargeOrders was present.
            parsePageInfo(result, json);
        }
        return result;
    }
}

/*
 * Builds a Pay_order_listResult. parserBaseParam fills the common fields, the body's payOrders
 * array becomes PayOrder objects, and parsePageInfo adds paging data from the same JSON.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.PagedResponseParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;
import java.io.IOException;
import java.util.ArrayList;

public class PayOrderListParser extends PagedResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        Pay_order_listResult result = new Pay_order_listResult();
        parserBaseParam(result, text);
        // For a blank body, neither the orders nor the page info are set.
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONArray payOrdersArray = json.getJSONArray("payOrders");
            // The list is created only when the array exists, so an empty array gives an empty
            // list and a missing one gives null.
            if (payOrdersArray != null) {
                result.payOrders = new ArrayList<PayOrder>();
                for (int i = 0; i < payOrdersArray.size(); i++) {
                    result.payOrders.add(new PayOrder(payOrdersArray.getJSONObject(i)));
                }
            }
            // Page info is parsed even when payOrders is absent.
            parsePageInfo(result, json);
        }
        return result;
    }
}

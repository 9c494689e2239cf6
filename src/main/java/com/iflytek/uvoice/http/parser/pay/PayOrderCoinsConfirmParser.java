/*
 * Builds a Pay_order_coins_confirmResult. parserBaseParam fills the common fields, and then the
 * body's payOrder object, if present, is turned into a PayOrder.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;
import java.io.IOException;

public class PayOrderCoinsConfirmParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        Pay_order_coins_confirmResult result = new Pay_order_coins_confirmResult();
        parserBaseParam(result, text);
        // A blank body leaves payOrder unset and returns just the common fields.
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONObject payOrderJson = json.getJSONObject("payOrder");
            // If the payOrder key is missing or not an object, payOrder stays null.
            if (payOrderJson != null) {
                result.payOrder = new PayOrder(payOrderJson);
            }
        }
        return result;
    }
}

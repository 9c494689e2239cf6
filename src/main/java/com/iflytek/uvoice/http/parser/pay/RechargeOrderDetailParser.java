/*
 * Builds a Recharge_order_detailResult. parserBaseParam fills the common fields, and then the
 * body's rechargeOrder object becomes a RechargeOrder through its JSONObject constructor.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_detailResult;
import java.io.IOException;

public class RechargeOrderDetailParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        Recharge_order_detailResult result = new Recharge_order_detailResult();
        parserBaseParam(result, text);
        // A blank body leaves rechargeOrder unset and returns only the common fields.
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONObject rechargeOrderJson = json.getJSONObject("rechargeOrder");
            // If the rechargeOrder key is missing or not an object, the field stays null.
            if (rechargeOrderJson != null) {
                result.rechargeOrder = new RechargeOrder(rechargeOrderJson);
            }
        }
        return result;
    }
}

/*
 * Builds a Pay_order_genResult. parserBaseParam fills the common fields, and then three
 * independent parts are read from the body: the payOrder object, the payDiscounts array and the
 * payOrderSpeakers array. Each part is set only when its key is present, so any of them may be
 * null while the others are filled.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import java.io.IOException;
import java.util.ArrayList;

public class PayOrderGenParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        Pay_order_genResult result = new Pay_order_genResult();
        parserBaseParam(result, text);
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONObject payOrderJson = json.getJSONObject("payOrder");
            // payOrder is built through the PayOrder JSONObject constructor.
            if (payOrderJson != null) {
                result.payOrder = new PayOrder(payOrderJson);
            }
            JSONArray payDiscountsArray = json.getJSONArray("payDiscounts");
            // Each discount element is built through the PayDiscount JSONObject constructor. An
            // absent array leaves payDiscounts null.
            if (payDiscountsArray != null) {
                result.payDiscounts = new ArrayList<PayDiscount>();
                for (int i = 0; i < payDiscountsArray.size(); i++) {
                    result.payDiscounts.add(new PayDiscount(payDiscountsArray.getJSONObject(i)));
                }
            }
            // The speakers use a different route: the array text is bound by field name with
            // JSON.parseArray into PayOrderSpeaker beans and then copied into a new ArrayList.
            if (json.containsKey("payOrderSpeakers")) {
                result.payOrderSpeakers = new ArrayList<PayOrderSpeaker>(JSON.parseArray(json.getString("payOrderSpeakers"), PayOrderSpeaker.class));
            }
        }
        return result;
    }
}

/*
 * Asks for the details of one delayed pay order by its id and parses the reply itself. The nested
 * parser first fills the common fields through parserBaseParam, then reads the body as a JSON
 * object and copies up to three optional parts into the nested result: the order, its discount
 * list and a speaker. Each part is read only when its key is present, so a reply lacking a key
 * leaves that field null. A blank body leaves all three null.
 */
package com.iflytek.uvoice.http.recharge;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;

import java.io.IOException;

//延时订单详情
public class DelayPayOrderDetailRequest extends AuthorizedRequest {
	private String payOrderId;

	public DelayPayOrderDetailRequest(RequestListener l,
			String payOrderId) {
		super(l, "delay_pay_order_detail");
		this.payOrderId = payOrderId;
	}

	@Override
	public String buildDataJson() {
		ParamMap params = new ParamMap();
		params.put("pay_order_id", payOrderId);
		return new RequestParams().toJson(params);
	}

	@Override
	public Response createDefaultResponse() {
		return new DelayPayOrderDetailResult();
	}

	@Override
	public ResponseParser<? extends Response> getResponseParser() {
		return new DelayPayOrderDetailParser();
	}

	/**
	 * Holds the three parsed parts alongside the common response fields; any of them is null when
	 * the reply lacks it.
	 */
	public static class DelayPayOrderDetailResult extends BaseResponse {
        public PayOrder payOrder;
        public PayDiscount[] payDiscounts;
        public Speaker speaker;
	}

	static class DelayPayOrderDetailParser extends BaseResponseParser {
		@Override
		public BaseResponse parse(String content) throws IOException {
			DelayPayOrderDetailResult result = new DelayPayOrderDetailResult();
			parserBaseParam(result, content);
			if (StringUtil.isNotBlank(result.body)) {
				JSONObject json = JSONObject.parseObject(result.body);

				if( json.containsKey("payOrder")) {
					result.payOrder = new PayOrder(json.getJSONObject("payOrder"));
				}

                if( json.containsKey("payDiscounts")) {
                    JSONArray array = json.getJSONArray("payDiscounts");

                    // The array is sized from the JSON array, so a reply with three discounts
                    // gives payDiscounts of length 3, with entries 0 to 2 built in order. An empty
                    // JSON array gives an empty, non-null array.
                    result.payDiscounts = new PayDiscount[array.size()];
                    for (int i = 0; i < array.size();i ++){
                        result.payDiscounts[i] = new PayDiscount(array.getJSONObject(i));
                    }
                }

                if( json.containsKey("speaker")) {
                    result.speaker = new Speaker(json.getJSONObject("speaker"));
                }
			}
			return result;
		}
	}
}

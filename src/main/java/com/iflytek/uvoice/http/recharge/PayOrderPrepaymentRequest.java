/*
 * Asks for a prepayment for a target with a given pay type and source, and reads back a callback
 * URL. The nested parser fills the common response fields through parserBaseParam. Then, if the
 * body is not blank, it copies callback_url from the body into a PayOrderPrepaymentResult. The
 * default response is a plain BaseResponse without that field.
 */
package com.iflytek.uvoice.http.recharge;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;

import java.io.IOException;

public class PayOrderPrepaymentRequest extends AuthorizedRequest {
	public String target;
	public int paySource;
	public int payType;

	public PayOrderPrepaymentRequest(RequestListener l, String target, int payType, int paySource) {
		super(l, "pay_order_prepayment");
		this.target = target;
		this.payType = payType;
		this.paySource = paySource;
	}

	@Override
	public String buildDataJson() {
		ParamMap params = new ParamMap();
		params.put("target", target);
		// pay_type and pay_source go in as strings, and trade_type is always "2" whatever the
		// arguments.
		params.put("pay_type", String.valueOf(payType));
		params.put("pay_source", String.valueOf(paySource));

		params.put("trade_type", "2");

		return new RequestParams().toJson(params);
	}

	@Override
	public Response createDefaultResponse() {
		return new BaseResponse();
	}

	@Override
	public ResponseParser<? extends Response> getResponseParser() {
		return new PayOrderPrepaymentParser();
	}

	public static class PayOrderPrepaymentResult extends BaseResponse {
		public String callbackUrl;
	}

	public static class PayOrderPrepaymentParser extends BaseResponseParser {
		@Override
		public BaseResponse parse(String content) throws IOException {
			PayOrderPrepaymentResult result = new PayOrderPrepaymentResult();
			parserBaseParam(result, content);
			if (StringUtil.isNotBlank(result.body)) {
				// With a blank body, or a body that has no callback_url key, callbackUrl stays
				// null.
				result.callbackUrl = JSONObject.parseObject(result.body).getString("callback_url");
			}
			return result;
		}
	}
}

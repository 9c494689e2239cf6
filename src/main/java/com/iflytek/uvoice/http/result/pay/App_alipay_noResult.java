/*
 * Holds one string field read from a payment reply.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.network.BaseResponse;

/**
 * 支付宝支付参数串
 */
public class App_alipay_noResult extends BaseResponse {
	public String alipay_no;
}

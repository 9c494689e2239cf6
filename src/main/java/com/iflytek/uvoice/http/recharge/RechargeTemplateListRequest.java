/*
 * Builds the paged request for the recharge_template_list action. RechargeTemplateListParser reads
 * the reply into a Recharge_template_listResult.
 */
package com.iflytek.uvoice.http.recharge;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.PagedRequest;
import com.iflytek.uvoice.http.parser.recharge.RechargeTemplateListParser;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;

/**
 * 充值模版列表请求
 */
public class RechargeTemplateListRequest extends PagedRequest {
	
	/**
	 * 构造函数
	 * @param l 监听器
	 * @param pageIndex 页索引
	 * @param pageSize 页大小
	 */
	public RechargeTemplateListRequest(RequestListener l,int pageIndex,int pageSize) {
		super(l,"recharge_template_list");				
		// Page index and size go into fields inherited from PagedRequest rather than to super. The
		// body comes wholly from the inherited buildParamJson, and this class adds no fields of
		// its own.
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String buildDataJson() {
		return buildParamJson();
	}

	@Override
	public Response createDefaultResponse() {
		return new Recharge_template_listResult();
	}

	@Override
	public ResponseParser<? extends Response> getResponseParser() {
		return new RechargeTemplateListParser();
	}
}

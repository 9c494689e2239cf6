/*
 * Lists the prices of one speaker a page at a time. buildDataJson puts the speaker id into a
 * ParamMap, then adds the paging entries through fillPageParams. SpeakerPriceListParser turns the
 * reply into a Speaker_price_listResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.SpeakerPriceListParser;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;

public class SpeakerPriceListRequest extends PagedRequest {

	private String speakerId;
	
	/**
	 * Unlike the other list requests, this constructor takes the page size before the page number.
	 * Both are ints, so swapping them at a call site still compiles.
	 */
	public SpeakerPriceListRequest(RequestListener l, String sid, int pageSize, int pageNo) {
		super(l, "speaker_price_list");
		
		speakerId = sid;
		this.pageSize = pageSize;
		this.pageIndex = pageNo;
	}
	

	@Override
	public Response createDefaultResponse() {
		
		return new Speaker_price_listResult();
				
	}

	@Override
	public ResponseParser<? extends Response> getResponseParser() {
		return new SpeakerPriceListParser();
	}


	@Override
	public String buildDataJson() {
		
		ParamMap params= new ParamMap();
		params.put("speaker_id", speakerId);
		
		fillPageParams(params);
		
		return new RequestParams().toJson(params);
	}
	

}

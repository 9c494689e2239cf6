/*
 * Looks up the speakers for a program number. The parameters are built before the object exists
 * and handed to the SignedRequest constructor, and SpeakersQryByProgParser reads the reply.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.SignedRequest;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.SpeakersQryByProgParser;
import com.iflytek.uvoice.http.result.SpeakersQryByProgResult;

public class SpeakersQryByProgRequest extends SignedRequest {

	public SpeakersQryByProgRequest(RequestListener listener, int progNo) {
		super(listener, "speakers_qry_by_prog", buildParams(progNo));
	}

	/**
	 * Must be static because it runs inside the super call, before any instance field can be used.
	 * qry_offline_speaker is always 1.
	 */
	private static ParamMap buildParams(int progNo) {
		ParamMap params = new ParamMap();
		params.put("prog_no", progNo);
		params.put("qry_offline_speaker", 1);
		
		return params;
	}

	@Override
	public Response createDefaultResponse() {
		return new SpeakersQryByProgResult();
	}

	@Override
	public ResponseParser<? extends Response> getResponseParser() {
		return new SpeakersQryByProgParser();
	}

}

/*
 * Requests sharing configuration for one content type. The type is sent as the only parameter and
 * also kept in contentType for the caller, and AppCfgSharingParser reads the reply.
 */
package com.iflytek.uvoice.http.request.config;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.SignedRequest;
import com.iflytek.uvoice.http.parser.config.AppCfgSharingParser;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;

public class AppCfgSharingRequest extends SignedRequest {
	public int contentType;

	public AppCfgSharingRequest(RequestListener l, int type) {
		super(l, "app_cfg_sharing", buildParams(type));
		this.contentType = type;
	}

	/**
	 * Static because it is called as an argument to super, before the instance exists.
	 */
	private static ParamMap buildParams(int type) {
		ParamMap p = new ParamMap();

		p.put("content_type", type);

		return p;
	}

	@Override
	public Response createDefaultResponse() {
		return new App_cfg_sharingResult();
	}

	@Override
	public ResponseParser<? extends Response> getResponseParser() {
		return new AppCfgSharingParser();
	}
}

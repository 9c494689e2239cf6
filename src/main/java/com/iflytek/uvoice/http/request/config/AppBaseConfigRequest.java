/*
 * Requests the base app configuration for a version taken from a file name. The constructor strips
 * the extension, buildDataJson sends what remains as app_version, and AppBaseConfigParser reads
 * the reply.
 */
package com.iflytek.uvoice.http.request.config;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.uvoice.http.parser.config.AppBaseConfigParser;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

public class AppBaseConfigRequest extends AuthorizedRequest {
	private String appVersion;

	public AppBaseConfigRequest(RequestListener l, String fileName) {
		super(l, "app_base_config");
		// Keeps everything before the last dot, so "a.b.json" gives "a.b". fileName must be
		// non-null and contain a dot: otherwise lastIndexOf returns -1 and substring throws.
		appVersion = fileName.substring(0, fileName.lastIndexOf("."));
	}

	@Override
	public String buildDataJson() {
		ParamMap params = new ParamMap();
		params.put("app_version", appVersion);
		return new RequestParams().toJson(params);
	}

	@Override
	public Response createDefaultResponse() {
		return new AppBaseConfigResult();
	}

	@Override
	public ResponseParser<? extends Response> getResponseParser() {
		return new AppBaseConfigParser();
	}
}

/*
 * Checks for an app upgrade by sending the installed app's version name as the only signed
 * parameter. The name is read through AppVersionUtil from the running UVoiceApplication, and
 * AppUpgradeParser reads the reply.
 */
package com.iflytek.uvoice.http.request.config;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.common.system.AppVersionUtil;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.SignedRequest;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.parser.config.AppUpgradeParser;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

public class AppUpgradeRequest extends SignedRequest {

	public AppUpgradeRequest(RequestListener l) {
		super(l, "app_upgrade", buildParams());
	}

	/**
	 * Runs during the super call, so the application instance must already be available when this
	 * request is constructed.
	 */
	private static ParamMap buildParams() {
		ParamMap params = new ParamMap();
		params.put("app_version", AppVersionUtil.getAppVersionName(
				UVoiceApplication.getInstance(), UVoiceApplication.getInstance().getPackageName()));
		return params;
	}

	@Override
	public Response createDefaultResponse() {
		return new App_upgradeResult();
	}

	@Override
	public ResponseParser<? extends Response> getResponseParser() {
		return new AppUpgradeParser();
	}
}

/*
 * Fetches the synthesis server configuration for one province through the signed
 * "app_cfg_synth_server" call. Unlike the other requests, it does not override buildDataJson; it
 * hands its parameters straight to the SignedRequest constructor. AppCfgSynthServerParser reads
 * the reply into App_cfg_synth_serverResult.
 */
package com.iflytek.uvoice.http.request.config;

import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.SignedRequest;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.config.AppCfgSynthServerParser;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;

/**
 * 合成服务器配置（每个服务器地址及其主播），按地区取
 */
public class ServerConfigRequest extends SignedRequest {

    public ServerConfigRequest(RequestListener listener, String province) {
        super(listener, "app_cfg_synth_server", buildParams(province));
    }

    /**
     * Must be static because it runs inside the super(...) call, before any instance field exists.
     */
    private static ParamMap buildParams(String province) {
        ParamMap params = new ParamMap();
        params.put("province", province);
        return params;
    }

    @Override
    public Response createDefaultResponse() {
        return new App_cfg_synth_serverResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new AppCfgSynthServerParser();
    }
}

/*
 * Sends the authorized scene_qry2 call with one int scene_no field and decodes the reply into a
 * SceneQry2Result with JsonResultParser. The scene number is fixed at construction.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.SceneQry2Result;

/**
 * 按编号查询场景
 */
public class SceneQryRequest extends AuthorizedRequest {
    /**
     * Set once in the constructor and sent as scene_no, with no range check made here.
     */
    private int sceneNo;

    public SceneQryRequest(RequestListener listener, int sceneNo) {
        super(listener, "scene_qry2");
        this.sceneNo = sceneNo;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("scene_no", sceneNo);
        return new RequestParams().toJson(params);
    }

    @Override
    public Response createDefaultResponse() {
        return new SceneQry2Result();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        // The endpoint and the result class both carry the 2 suffix, while the request class name
        // does not.
        return new JsonResultParser(SceneQry2Result.class);
    }
}

/*
 * Submits a synthesis job through the authorized "works_synth_add" call. The job-level fields
 * (type, draft id, config, sample id, free flag and an optional scene) go into a ParamMap. Each
 * SynthInfo segment becomes its own ordered JSON object. RequestParams then joins the map and the
 * segment list into one body, with the segments under "synth_infos". JsonResultParser reads the
 * reply into Works_synth_addResult.
 */
package com.iflytek.uvoice.http.request;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.JsonResultParser;
import com.iflytek.uvoice.http.result.Works_synth_addResult;

import java.util.ArrayList;

/**
 * 提交合成任务：每段的主播、文字、语速、音量、背景音乐，得到临时作品id
 */
public class SynthRequest extends AuthorizedRequest {
    private ArrayList<SynthInfo> synthInfos;
    private int synthType;
    private String draftsId;
    private String synthConfig;
    private String sampleId;
    /**
     * Sent as the integer 1 or 0, not as a JSON boolean.
     */
    private boolean isFree;
    /**
     * The value -1 means no scene; buildDataJson then leaves the scene_no key out of the body
     * entirely.
     */
    private int sceneNo;

    public SynthRequest(RequestListener listener, ArrayList<SynthInfo> synthInfos, int synthType, String draftsId,
                        String synthConfig, String sampleId, boolean isFree, int sceneNo) {
        super(listener, "works_synth_add");
        this.synthInfos = synthInfos;
        this.synthType = synthType;
        this.draftsId = draftsId;
        this.synthConfig = synthConfig;
        this.sampleId = sampleId;
        this.isFree = isFree;
        this.sceneNo = sceneNo;
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();
        params.put("synth_type", synthType);
        params.put("drafts_id", draftsId);
        params.put("synth_config", synthConfig);
        params.put("sample_id", sampleId);
        params.put("is_free", isFree ? 1 : 0);
        // Example: sceneNo 3 adds scene_no 3, while sceneNo -1 sends no scene_no key at all.
        if (sceneNo != -1) {
            params.put("scene_no", sceneNo);
        }
        // A null synthInfos gives an empty segment list instead of an exception, and the body is
        // still built and sent.
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        if (synthInfos != null) {
            for (SynthInfo info : synthInfos) {
                // JSONObject(true) makes fastjson keep insertion order, so each segment's keys
                // serialize in the order they are put below.
                JSONObject item = new JSONObject(true);
                item.put("speaker_no", info.speaker_no);
                item.put("speaking_text", info.speaking_text);
                item.put("speaking_rate", info.speaking_rate);
                item.put("speaking_volumn", info.speaking_volumn);
                item.put("default_pitch", info.default_pitch);
                item.put("bgmusic_no", info.bgmusic_no);
                list.add(item);
            }
        }
        return new RequestParams().toJson(params, list, "synth_infos");
    }

    @Override
    public Response createDefaultResponse() {
        return new Works_synth_addResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new JsonResultParser(Works_synth_addResult.class);
    }
}

/*
 * Builds an App_cfg_synth_serverResult. parserBaseParam fills the common fields, and then each
 * element of the body's synth_servers array becomes a SynthServer through its JSONObject
 * constructor.
 */
package com.iflytek.uvoice.http.parser.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.SynthServer;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import java.io.IOException;
import java.util.ArrayList;

public class AppCfgSynthServerParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        App_cfg_synth_serverResult result = new App_cfg_synth_serverResult();
        parserBaseParam(result, text);
        // A blank body skips the JSON step and leaves synth_servers unset.
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONArray serversArray = json.getJSONArray("synth_servers");
            // The key is read exactly as synth_servers. An absent array leaves the list null
            // instead of empty.
            if (serversArray != null) {
                result.synth_servers = new ArrayList<SynthServer>();
                for (int i = 0; i < serversArray.size(); i++) {
                    result.synth_servers.add(new SynthServer(serversArray.getJSONObject(i)));
                }
            }
        }
        return result;
    }
}

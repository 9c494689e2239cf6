/*
 * Picks a synthesis server URL for a speaker number from the configured server list.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.SynthServer;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

public class App_cfg_synth_serverResult extends BaseResponse {
    public ArrayList<SynthServer> synth_servers;

    public int size() {
        return synth_servers != null ? synth_servers.size() : 0;
    }

    /**
     * Returns the url of the first server whose hasSpeakerNo matches speakNo. If none matches, or
     * the match has a blank url, the first server's url is used. A blank speakNo or an empty or
     * null list gives null.
     */
    public String getServer(String speakNo) {
        if(StringUtil.isNotBlank(speakNo) && size() > 0) {
            String server = null;
            for(SynthServer s : synth_servers) {
                if(s.hasSpeakerNo(speakNo)) {
                    server = s.url;
                    break;
                }
            }
            if(StringUtil.isBlank(server)) server = synth_servers.get(0).url;
            return server;
        }
        return null;
    }

}

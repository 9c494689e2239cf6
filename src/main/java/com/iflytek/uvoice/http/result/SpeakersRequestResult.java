/*
 * Holds the speaker list from a reply. The nested parser runs the shared base parse, and only when
 * body is non-blank does it read the speakers array from it.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;

import java.io.IOException;
import java.util.ArrayList;

public class SpeakersRequestResult extends BaseResponse {
    
    public ArrayList<Speaker> speakers;

    public int size() {
        // A blank body leaves speakers null, which this reports as 0.
        return speakers != null ? speakers.size() : 0;
    }
    
    public static class ResponseParser extends BaseResponseParser {
        @Override
        public BaseResponse parse(String bytes) throws IOException {
            SpeakersRequestResult result = new SpeakersRequestResult();
            super.parserBaseParam(result, bytes);
            if (StringUtil.isNotBlank(result.body)) {
                JSONObject json = JSONObject.parseObject(result.body);
                // The parsed list is copied into a new ArrayList because the field is declared as
                // ArrayList, while parseArray returns a List.
                result.speakers = new ArrayList<Speaker>(JSON.parseArray(json.getString("speakers"), Speaker.class));
            }
            return result;
        }
    }
}

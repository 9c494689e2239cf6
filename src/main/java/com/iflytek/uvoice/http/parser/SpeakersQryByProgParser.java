/*
 * Builds a SpeakersQryByProgResult. parserBaseParam fills the common fields, and then each element
 * of the body's speakers array is turned into a Speaker through its JSONObject constructor. No
 * paging data is read.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.SpeakersQryByProgResult;
import java.io.IOException;
import java.util.ArrayList;

public class SpeakersQryByProgParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        SpeakersQryByProgResult result = new SpeakersQryByProgResult();
        parserBaseParam(result, text);
        // A blank body returns only the common fields, with speakers left null.
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONArray speakersArray = json.getJSONArray("speakers");
            // A list is created only when the array is present, so an absent key yields null
            // rather than an empty list.
            if (speakersArray != null) {
                result.speakers = new ArrayList<Speaker>();
                for (int i = 0; i < speakersArray.size(); i++) {
                    result.speakers.add(new Speaker(speakersArray.getJSONObject(i)));
                }
            }
        }
        return result;
    }
}

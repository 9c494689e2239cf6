package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.PagedResponseParser;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds a Speaker_price_listResult. parserBaseParam fills the common fields, including body. The
 * speakerPrices array in the body becomes SpeakerPrice objects, and parsePageInfo then adds paging
 * data from the same JSON object.
 */
public class SpeakerPriceListParser extends PagedResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        Speaker_price_listResult result = new Speaker_price_listResult();
        parserBaseParam(result, text);
        // A blank body leaves both the list and the page info unset.
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONArray speakerPricesArray = json.getJSONArray("speakerPrices");
            // A missing array leaves speakerPrices null. An empty array gives an empty list, so
            // callers can tell the two cases apart.
            if (speakerPricesArray != null) {
                result.speakerPrices = new ArrayList<SpeakerPrice>();
                for (int i = 0; i < speakerPricesArray.size(); i++) {
                    result.speakerPrices.add(new SpeakerPrice(speakerPricesArray.getJSONObject(i)));
                }
            }
            parsePageInfo(result, json);
        }
        return result;
    }
}

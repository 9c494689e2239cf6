/*
 * Builds a TextSegmentResult. parserBaseParam fills the common fields, and then the body's
 * segments array is read as a list of plain strings.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.TextSegmentResult;
import java.io.IOException;
import java.util.ArrayList;

public class TextSegmentParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        TextSegmentResult result = new TextSegmentResult();
        parserBaseParam(result, text);
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            // The segments value is turned back into text and parsed with JSON.parseArray as
            // String elements. The result is then copied into a new ArrayList. Without the key,
            // segments stays null.
            if (json.containsKey("segments")) {
                result.segments = new ArrayList<String>(JSON.parseArray(json.getString("segments"), String.class));
            }
        }
        return result;
    }
}

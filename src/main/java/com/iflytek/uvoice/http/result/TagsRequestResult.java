/*
 * Holds the tag list from a reply. The nested parser fills the base fields and then, if the body
 * is non-blank, reads the tags array from it.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;

import java.io.IOException;
import java.util.ArrayList;

public class TagsRequestResult extends BaseResponse {
    
    public ArrayList<Tag> tags;

    public int size() {
        // Returns 0 before a body has been parsed, when tags is still null.
        return tags != null ? tags.size() : 0;
    }
    
    public static class ResponseParser extends BaseResponseParser {
        @Override
        public BaseResponse parse(String bytes) throws IOException {
            TagsRequestResult result = new TagsRequestResult();
            // Must run first, since the next check reads result.body.
            super.parserBaseParam(result, bytes);
            if (StringUtil.isNotBlank(result.body)) {
                JSONObject json = JSONObject.parseObject(result.body);
                // Wrapped in a new ArrayList to match the field's declared type.
                result.tags = new ArrayList<Tag>(JSON.parseArray(json.getString("tags"), Tag.class));
            }
            return result;
        }
    }
}

/*
 * Copies the paging fields of a list reply into a ListResponse. Each field is set only when its
 * key is present, so missing keys keep their prior values, and a null object changes nothing.
 */
package com.iflytek.domain.network;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;

public class PagedResponseParser extends BaseResponseParser {

    protected void parsePageInfo(ListResponse ret, JSONObject classJsonObj) {
        if (classJsonObj != null) {
            if (classJsonObj.containsKey("page_number")) {
                // Each value is read as a string and converted by NumberParser, so a field may
                // arrive as a JSON number or as a quoted string.
                ret.page_number = NumberParser.parseInt(classJsonObj.getString("page_number"));
            }
            if (classJsonObj.containsKey("next_page_number")) {
                ret.next_page_number = NumberParser.parseInt(classJsonObj.getString("next_page_number"));
            }
            if (classJsonObj.containsKey("previous_page_number")) {
                ret.previous_page_number = NumberParser.parseInt(classJsonObj.getString("previous_page_number"));
            }
            if (classJsonObj.containsKey("last_page_number")) {
                ret.last_page_number = NumberParser.parseInt(classJsonObj.getString("last_page_number"));
            }
            if (classJsonObj.containsKey("page_size")) {
                ret.page_size = NumberParser.parseInt(classJsonObj.getString("page_size"));
            }
            if (classJsonObj.containsKey("total_count")) {
                ret.total_count = NumberParser.parseInt(classJsonObj.getString("total_count"));
            }
        }
    }
}

/*
 * Holds a page of works parsed from a JSON response, plus the server's total count, and tells
 * whether more pages remain. The nested parser calls parserBaseParam first so that result.body can
 * be read, then takes the works array and total_count from that body. It then rebuilds each work's
 * labels and tags without null or empty entries and converts used_times to an int. hasMore
 * compares the loaded count with total_count, and addWorksList appends a further page.
 */
package com.iflytek.uvoice.http.result;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;

import java.io.IOException;
import java.util.ArrayList;

public class WorksRequestResult extends BaseResponse {
    public ArrayList<Works> works = new ArrayList();
    public static class ResponseParser extends BaseResponseParser {

        @Override
        public BaseResponse parse(String str) throws IOException {
            WorksRequestResult result = new WorksRequestResult();
            parserBaseParam(result, str);
            if(StringUtil.isNotBlank(result.body)){
                JSONObject bodyjson = JSONObject.parseObject(result.body);
                // Replaces the field's initial empty list with a new ArrayList holding the parsed
                // array.
                result.works = new ArrayList<Works>(JSON.parseArray(bodyjson.getString("works"), Works.class));
                // total_count stays 0 when the key is absent, and a 0 makes hasMore false.
                if(bodyjson.containsKey("total_count")) result.total_count = bodyjson.getIntValue("total_count");
            }
            // When the body was blank, this loop sees the initial empty list and does nothing.
            for (Works works : result.works) {
                ArrayList<Label> tmp_lables = works.labels;
                // The old list is kept in a local, and only the non-null labels are copied into a
                // fresh list.
                works.labels = new ArrayList<Label>();
                for (Label label : tmp_lables) {
                    if (label != null) works.labels.add(label);
                }
                ArrayList<String> tmp_tags = works.tags;
                // The same rebuild for tags drops null and empty strings.
                works.tags = new ArrayList<String>();
                for (String tag : tmp_tags) {
                    if (!TextUtils.isEmpty(tag)) works.tags.add(tag);
                }
                // Keeps the string form and adds a parsed int copy for numeric use.
                works.used_times_int = NumberParser.parseInt(works.used_times);

            }
           return result;
        }
    }
    public boolean hasMore(){
        // Example: 20 loaded with total_count 45 gives true, and once 45 are appended it gives
        // false.
        return worksSize() < total_count;
    }
    public int worksSize(){
        return works != null ? works.size() : 0;
    }

    public boolean isEmpty(){
        return worksSize() <= 0;
    }

    public int total_count;

    public void addWorksList(ArrayList<Works> list) {
        // The list is recreated first if it was set to null, then items are appended in order.
        if(works == null) works = new ArrayList<Works>();
        works.addAll(list);
    }

    public int size() {
        return works != null ? works.size() : 0;
    }
}

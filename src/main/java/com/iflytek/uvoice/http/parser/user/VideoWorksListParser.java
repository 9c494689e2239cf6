/*
 * Parses a paged video-works reply into a VideoWorksListResult. Unlike the list parsers above, it
 * maps the workses array straight to VideoWorks objects with fastjson's typed parseArray, then
 * reads paging data with parsePageInfo.
 */
package com.iflytek.uvoice.http.parser.user;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.PagedResponseParser;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;
import java.io.IOException;
import java.util.ArrayList;

public class VideoWorksListParser extends PagedResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        VideoWorksListResult result = new VideoWorksListResult();
        parserBaseParam(result, text);
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            if (json.containsKey("workses")) {
                // The array is read back as a string and bound by fastjson to VideoWorks by field
                // name, then copied into a new ArrayList.
                result.workses = new ArrayList<VideoWorks>(JSON.parseArray(json.getString("workses"), VideoWorks.class));
            }
            parsePageInfo(result, json);
        }
        return result;
    }
}

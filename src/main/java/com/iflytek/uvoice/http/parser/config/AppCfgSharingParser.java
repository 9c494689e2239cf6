/*
 * Builds an App_cfg_sharingResult. parserBaseParam fills the common fields, and then each element
 * of the body's sharingContents array is turned into a SharingContent through its JSONObject
 * constructor.
 */
package com.iflytek.uvoice.http.parser.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.SharingContent;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;
import java.io.IOException;
import java.util.ArrayList;

public class AppCfgSharingParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        App_cfg_sharingResult result = new App_cfg_sharingResult();
        parserBaseParam(result, text);
        // When the body is blank, no JSON is parsed and sharingContents is left unset.
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            JSONArray sharingContentsArray = json.getJSONArray("sharingContents");
            // Only a present array creates the list. A missing key leaves the field null, while an
            // empty array gives an empty list.
            if (sharingContentsArray != null) {
                result.sharingContents = new ArrayList<SharingContent>();
                for (int i = 0; i < sharingContentsArray.size(); i++) {
                    result.sharingContents.add(new SharingContent(sharingContentsArray.getJSONObject(i)));
                }
            }
        }
        return result;
    }
}

/*
 * Reads a draft-save reply into a User_drafts_saveResult. It takes the base fields through
 * parserBaseParam, then the saved draft's drafts_id from the JSON body, kept as a string rather
 * than a number.
 */
package com.iflytek.uvoice.http.parser.user;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.user.User_drafts_saveResult;
import java.io.IOException;

public class UserDraftsSaveParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        User_drafts_saveResult result = new User_drafts_saveResult();
        parserBaseParam(result, text);
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            // drafts_id is only assigned when its key is present in the body.
            if (json.containsKey("drafts_id")) {
                result.drafts_id = json.getString("drafts_id");
            }
        }
        return result;
    }
}

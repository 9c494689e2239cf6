/*
 * Holds the scene list from a reply. The nested parser fills the base fields first, then reads the
 * scenes array from the body JSON into a new ArrayList.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;

import java.io.IOException;
import java.util.ArrayList;

public class ScenesRequestResult extends BaseResponse {
    
    public ArrayList<Scene> scenes;

    public int size() {
        // Returns 0 when the body was blank and scenes was never set.
        return scenes != null ? scenes.size() : 0;
    }
    
    public static class ResponseParser extends BaseResponseParser {
        @Override
        public BaseResponse parse(String bytes) throws IOException {
            ScenesRequestResult result = new ScenesRequestResult();
            super.parserBaseParam(result, bytes);
            // A blank body leaves scenes null rather than empty, so size is the check that
            // tolerates null.
            if (StringUtil.isNotBlank(result.body)) {
                JSONObject json = JSONObject.parseObject(result.body);
                result.scenes = new ArrayList<Scene>(JSON.parseArray(json.getString("scenes"), Scene.class));
            }
            
            
            return result;
        }
    }
}

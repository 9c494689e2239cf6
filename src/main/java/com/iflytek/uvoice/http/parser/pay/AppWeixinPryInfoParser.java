/*
 * Builds an App_weixin_pry_infoResult. parserBaseParam fills the common fields, and then the
 * body's appWeiXinPayInfo object is mapped onto an AppWeiXinPayInfo bean.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import java.io.IOException;

public class AppWeixinPryInfoParser extends BaseResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        App_weixin_pry_infoResult result = new App_weixin_pry_infoResult();
        parserBaseParam(result, text);
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            // The nested object is re-read as text and bound by fastjson to AppWeiXinPayInfo,
            // matching keys to field names.
            result.appWeiXinPayInfo = JSON.parseObject(json.getString("appWeiXinPayInfo"), AppWeiXinPayInfo.class);
        }
        return result;
    }
}

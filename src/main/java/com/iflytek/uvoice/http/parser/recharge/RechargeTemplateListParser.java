/*
 * Builds a Recharge_template_listResult. parserBaseParam fills the common fields, the body's
 * rechargeTemplates array is bound by field name into RechargeTemplate beans, and parsePageInfo
 * adds paging data.
 */
package com.iflytek.uvoice.http.parser.recharge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.PagedResponseParser;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;
import java.io.IOException;
import java.util.ArrayList;

public class RechargeTemplateListParser extends PagedResponseParser {
    @Override
    public BaseResponse parse(String text) throws IOException {
        Recharge_template_listResult result = new Recharge_template_listResult();
        parserBaseParam(result, text);
        if (StringUtil.isNotBlank(result.body)) {
            JSONObject json = JSONObject.parseObject(result.body);
            // The array text is parsed with JSON.parseArray and copied into a new ArrayList.
            // Without the key, the list stays null.
            if (json.containsKey("rechargeTemplates")) {
                result.rechargeTemplates = new ArrayList<RechargeTemplate>(JSON.parseArray(json.getString("rechargeTemplates"), RechargeTemplate.class));
            }
            // Page info is read even when rechargeTemplates is absent.
            parsePageInfo(result, json);
        }
        return result;
    }
}

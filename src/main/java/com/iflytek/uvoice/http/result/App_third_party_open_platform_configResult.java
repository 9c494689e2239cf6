/*
 * Holds the WeChat app id, partner id and payment sign key from the config reply. isValid reports
 * whether all three are usable together.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.network.BaseResponse;

/**
 * Title: @App_third_party_open_platform_configResult
 * Description: 微信ID配置
 */
public class App_third_party_open_platform_configResult extends BaseResponse{



    public String weixin_app_id;
    public String weixin_partner_id;
    public String weixin_pay_signkey;

    public boolean isValid() {
        // One blank value among the three makes the whole config invalid.
        return StringUtil.isNotBlank(weixin_app_id)
                && StringUtil.isNotBlank(weixin_partner_id)
                && StringUtil.isNotBlank(weixin_pay_signkey);
    }
}

/*
 * Wraps the WeChat pay info from a response. isValid requires the info object to exist with a
 * non-blank prepay_id and partner_id.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.network.BaseResponse;

public class App_weixin_pry_infoResult extends BaseResponse {
    public AppWeiXinPayInfo appWeiXinPayInfo;

    public boolean isValid() {
        return appWeiXinPayInfo != null
                && StringUtil.isNotBlank(appWeiXinPayInfo.prepay_id)
                && StringUtil.isNotBlank(appWeiXinPayInfo.partner_id);
    }

}

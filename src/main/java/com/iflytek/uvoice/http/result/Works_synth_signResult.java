/*
 * Carries a signature text and its timestamp, and valid() holds only when both are non-blank.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.network.BaseResponse;

public class Works_synth_signResult extends BaseResponse {
       public String sign_text;	/**签名文本*/
       public String time_stamp;	/**时间戳*/

    public boolean valid() {
        return StringUtil.isNotBlank(sign_text) && StringUtil.isNotBlank(time_stamp);
    }

}

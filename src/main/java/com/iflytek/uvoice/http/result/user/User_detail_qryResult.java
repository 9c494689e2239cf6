package com.iflytek.uvoice.http.result.user;

import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.network.BaseResponse;

public class User_detail_qryResult extends BaseResponse {
    public UserInfo userInfo;

    /**
     * Valid only with a user whose id is non-blank.
     */
    public boolean isValid() {
        return userInfo != null && StringUtil.isNotBlank(userInfo.id);
    }

}

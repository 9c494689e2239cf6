/*
 * Registration answer: the base response status plus a user info field.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.network.BaseResponse;

public class User_registerResult extends BaseResponse {
    public UserInfo userInfo;
}

/*
 * Changes a password under user_update_pwd by sending the current and new passwords as source_pwd
 * and new_pwd. The reply is read only for its base response fields.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;

/**
 * 更新用户密码
 */
public class UserUpdatePwdRequest extends AuthorizedRequest {
    private String sourcePwd;    // 原密码
    private String newPwd;       // 新密码

    /**
     * The argument order is old password then new, and swapping them compiles but sends each value
     * under the wrong key. No phone or code is needed, unlike UserResetPwdRequest.
     */
    public UserUpdatePwdRequest(RequestListener l, String sourcePwd, String newPwd) {
        super(l, "user_update_pwd");

        this.sourcePwd = sourcePwd;
        this.newPwd = newPwd;
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();

        pm.put("source_pwd", sourcePwd);
        pm.put("new_pwd", newPwd);

        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }

    @Override
    public Response createDefaultResponse() {
        return new BaseResponse();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new BaseResponseParser();
    }
}

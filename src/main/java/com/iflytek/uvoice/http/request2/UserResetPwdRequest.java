/*
 * Resets a password under user_reset_pwd by phone number, verification code and new password. The
 * body keys match UserRegisterRequest, but only the base response fields are read back.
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
 * 重置密码
 */
public class UserResetPwdRequest extends AuthorizedRequest {
    private String phone;           // 用户手机号
    private String validateCode;    // 验证码
    private String passWord;        // 密码

    public UserResetPwdRequest(RequestListener l, String phone, String validateCode, String passWord) {
        super(l, "user_reset_pwd");

        this.phone = phone;
        this.validateCode = validateCode;
        this.passWord = passWord;
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();

        // All three values are put unconditionally, so a null or empty argument is passed on to
        // ParamMap rather than dropped as UserLoginRequest does for empty strings.
        pm.put("phone", phone);
        pm.put("pass_word", passWord);
        pm.put("validate_code", validateCode);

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

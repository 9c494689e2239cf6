/*
 * Registers a new account under user_register from a phone number, a password and a verification
 * code, and parses the reply with UserRegisterParser into a User_registerResult.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.uvoice.http.parser.user.UserRegisterParser;
import com.iflytek.uvoice.http.result.user.User_registerResult;

/**
 * 用户注册
 */
public class UserRegisterRequest extends AuthorizedRequest {
    private String phone;           // 用户手机号
    private String validateCode;    // 验证码
    private String passWord;        // 密码


    /**
     * The constructor takes validateCode before passWord, but the body puts pass_word before
     * validate_code, so only the key names tie each value to its meaning.
     */
    public UserRegisterRequest(RequestListener l, String phone, String validateCode, String passWord) {
        super(l, "user_register");

        this.phone = phone;
        this.validateCode = validateCode;
        this.passWord = passWord;
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();

        // All three keys are put on every request with no empty check, unlike UserLoginRequest.
        pm.put("phone", phone);
        pm.put("pass_word", passWord);
        pm.put("validate_code", validateCode);

        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }

    @Override
    public Response createDefaultResponse() {
        return new User_registerResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new UserRegisterParser();
    }
}

/*
 * Logs a user in under user_login by phone, with a password, a verification code or both, and
 * parses the reply with UserLoginParser into a User_loginResult.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.uvoice.http.parser.user.UserLoginParser;
import com.iflytek.uvoice.http.result.user.User_loginResult;

/**
 * 用户登录
 */
public class UserLoginRequest extends AuthorizedRequest {
    private String phone;
    private String passWord;
    private String validCode;

    public UserLoginRequest(RequestListener l, String phone, String passWord) {
        // The two-argument form passes an empty code, which buildDataJson then leaves out, giving
        // a password-only login body.
        this(l, phone, passWord, "");
    }

    public UserLoginRequest(RequestListener l, String phone, String passWord, String valid_code) {
        super(l, "user_login");

        this.phone = phone;
        this.passWord = passWord;
        this.validCode = valid_code;
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();

        pm.put("phone", phone);

        // An empty string marks an absent credential and drops its key, while phone is always
        // sent. Both values must be non-null because isEmpty is called on them.
        if (!passWord.isEmpty()) {
            pm.put("pass_word", passWord);
        }

        if (!validCode.isEmpty()) {
            pm.put("valid_code", validCode);
        }

        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }

    @Override
    public Response createDefaultResponse() {
        return new User_loginResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new UserLoginParser();
    }
}

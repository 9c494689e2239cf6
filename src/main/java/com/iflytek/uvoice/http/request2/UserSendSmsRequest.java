/*
 * Asks the server under user_send_sms to send a text message to a phone number, with smsType
 * choosing the kind of message. The reply is read only for its base response fields.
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
 * 发送短信
 */
public class UserSendSmsRequest extends AuthorizedRequest {
    private String phone;
    private String smsType;

    public UserSendSmsRequest(RequestListener l, String phone, String smsType) {
        super(l, "user_send_sms");

        this.phone = phone;
        this.smsType = smsType;
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();

        pm.put("phone", phone);
        // The field smsType is sent under the shorter key type, and both strings are passed
        // through without checks.
        pm.put("type", smsType);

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

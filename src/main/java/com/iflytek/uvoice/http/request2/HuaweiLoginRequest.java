/*
 * Sends the huawei_login action with four account fields and reads the reply through an inline
 * parser that adds a user record to the base parsing. The parser first fills the common response
 * fields. Then, if the body text is not blank and holds a userInfo object, it builds a UserInfo
 * from that object into a HuaweiLoginResult. Otherwise it returns the result with userInfo left
 * null.
 */
package com.iflytek.uvoice.http.request2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;

import java.io.IOException;

/**
 * 用户登录
 */
public class HuaweiLoginRequest extends AuthorizedRequest {
    private String unionId;
    private String openId;
    private String displayName;
    private String photoUrl;

    public HuaweiLoginRequest(String unionId, String openId, String displayName, String photoUrl, RequestListener l) {
        super(l, "huawei_login");
        this.unionId = unionId;
        this.openId = openId;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();
        pm.put("unionId", unionId);
        pm.put("openId", openId);
        pm.put("displayName", displayName);
        pm.put("photoUrl", photoUrl);
        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }

    @Override
    public Response createDefaultResponse() {
        return new BaseResponse();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new BaseResponseParser() {
            @Override
            public BaseResponse parse(String jsonString) throws IOException {
                // A HuaweiLoginResult is created here rather than the plain BaseResponse from
                // createDefaultResponse, so callers can cast a parsed result to it to read
                // userInfo.
                HuaweiLoginResult result = new HuaweiLoginResult();
                parserBaseParam(result, jsonString);
                // A blank body leaves userInfo null, and so does a body without a userInfo key, so
                // callers must check for null before using it.
                if (StringUtil.isNotBlank(result.body)) {
                    JSONObject bodyobj = JSON.parseObject(result.body);
                    if (bodyobj.containsKey("userInfo")) {
                        result.userInfo = new UserInfo(bodyobj.getJSONObject("userInfo"));
                    }

                }
                return result;
            }
        };
    }

    /**
     * Carries the optional UserInfo on top of the base response fields.
     */
    public static class HuaweiLoginResult extends BaseResponse {
        public UserInfo userInfo;
    }
}

/*
 * Binds the current account to a recommender under the user_bind_recommender action, sending a
 * recommend mode, a recommender code and a phone number. UserBindRecommenderParser reads the reply
 * into a User_bind_recommenderResult.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.uvoice.http.parser.user.UserBindRecommenderParser;
import com.iflytek.uvoice.http.result.user.User_bind_recommenderResult;

public class UserBindRecommenderRequest extends AuthorizedRequest {
    /**
     * These three fields are public and are read only when buildDataJson runs, so changing them
     * after construction but before the body is built changes what is sent.
     */
    public int recommendMode;
    public String recommenderCode;
    public String phoneNo;

    /**
     * The parameter recommendCode is stored into the field recommenderCode and sent as
     * recommender_code.
     */
    public UserBindRecommenderRequest(RequestListener l, int recommendMode, String recommendCode, String phoneNo) {
        super(l, "user_bind_recommender");
        this.recommendMode = recommendMode;
        this.recommenderCode = recommendCode;
        this.phoneNo = phoneNo;
    }

    @Override
    public String buildDataJson() {
        ParamMap pm = new ParamMap();
        pm.put("recommend_mode", recommendMode);
        pm.put("recommender_code", recommenderCode);
        pm.put("phone_no", phoneNo);
        RequestParams param = new RequestParams();
        return param.toJson(pm);
    }

    @Override
    public Response createDefaultResponse() {
        return new User_bind_recommenderResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new UserBindRecommenderParser();
    }
}

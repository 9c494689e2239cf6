/*
 * A PollingTask that builds a WxInfoGetRequest for its code, with the interval set to 1000 ms, and
 * treats a result as done once it carries user info.
 */
package com.iflytek.uvoice.http.request2;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.result.user.User_loginResult;

public class WxInfoLoader extends PollingTask {
    private String code;

    public WxInfoLoader(String code) {
        this.code = code;
        setIntervalMs(1000L);
    }

    @Override
    public AuthorizedRequest createRequest() {
        return new WxInfoGetRequest(this, code);
    }

    @Override
    public boolean checkResult(BaseResponse result) {
        boolean ok = false;

        // A null result or one without userInfo returns false and notifies no one. A result with
        // userInfo is passed to the listener, if one is set, before true is returned.
        User_loginResult loginResult = (User_loginResult) result;
        if (loginResult != null && loginResult.userInfo != null) {
            ok = true;

            if (ok && this.listener != null) {
                this.listener.onFinished(loginResult, this);
            }
        }

        return ok;
    }

}

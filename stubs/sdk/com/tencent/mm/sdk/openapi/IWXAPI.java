// Stand-in for the WeChat open SDK's API (com.tencent.mm.sdk.openapi.IWXAPI); see WXAPIFactory.
// With no client installed nothing can be sent. With a test's client, the requests sent are kept
// for the test to read, and the test gives WeChat's answer back to the app itself.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class IWXAPI {
    static int clientApi;
    private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

    IWXAPI() {
    }

    public boolean registerApp(String appId) {
        return isWXAppInstalled();
    }

    public boolean isWXAppInstalled() {
        return clientApi > 0;
    }

    public int getWXAppSupportAPI() {
        return clientApi;
    }

    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled() || req == null) {
            return false;
        }
        sentRequests.add(req);
        return true;
    }

    /** The requests handed to the test's client, oldest first. */
    public static List<BaseReq> getSentRequests() {
        return sentRequests;
    }
}

// Stand-in for the WeChat open SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory), which
// can't be had here. There is no WeChat client on this machine: the API it hands out reports
// WeChat as not installed, unless a test has installed a client with setClientApi.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI();
    }

    /** A test's own call: the API level of the WeChat client it pretends is installed (0: none). */
    public static void setClientApi(int supportApi) {
        IWXAPI.clientApi = supportApi;
    }
}

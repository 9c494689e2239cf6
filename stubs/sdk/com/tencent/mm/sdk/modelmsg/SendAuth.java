// Stand-in for the WeChat open SDK's sign-in request (com.tencent.mm.sdk.modelmsg.SendAuth); see
// com.tencent.mm.sdk.openapi.IWXAPI.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}

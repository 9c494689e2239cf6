// Stand-in for the WeChat open SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq); see
// com.tencent.mm.sdk.openapi.IWXAPI.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}

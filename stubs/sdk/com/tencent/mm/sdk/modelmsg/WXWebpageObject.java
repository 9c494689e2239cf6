// Stand-in for the WeChat open SDK's web page share object (com.tencent.mm.sdk.modelmsg); see
// com.tencent.mm.sdk.openapi.IWXAPI.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}

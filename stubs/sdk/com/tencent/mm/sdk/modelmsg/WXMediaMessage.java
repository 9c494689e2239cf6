// Stand-in for the WeChat open SDK's share message (com.tencent.mm.sdk.modelmsg); see
// com.tencent.mm.sdk.openapi.IWXAPI.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public final WXWebpageObject mediaObject;
    public String title;
    public String description;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}

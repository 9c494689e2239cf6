// Stand-in for the maker's WeChat pay wrapper (com.iflytek.weixin.WeixinPay), which can't be had.
// It hands the prepaid order to WeChat through the WeChat SDK stand-in (com.tencent.mm.sdk): with
// no WeChat client it answers 0 (not installed); with a test's client it sends the pay request and
// answers 1, and the order stays unpaid until WeChat's answer comes back. That answer is a local
// broadcast of successAction, errorAction or cancelAction, which only a test sends here.
package com.iflytek.weixin;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinPay {
    /** Actions of the local broadcasts carrying WeChat's answer: paid, failed, cancelled. */
    public static String successAction;
    public static String errorAction;
    public static String cancelAction;

    /** The pay request handed to WeChat. */
    public static class PayReq extends BaseReq {
        public String appId;
        public String partnerId;
        public String prepayId;
        public String nonceStr;
        public String timeStamp;
        public String packageValue;
        public String sign;
    }

    /** @return 0 WeChat not installed, 1 the request was handed to WeChat. */
    public int pay(Context context, String appId, String partnerId, String prepayId, String nonce,
                   String timestamp, String packageValue, String sign) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            return 0;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonce;
        req.timeStamp = timestamp;
        req.packageValue = packageValue;
        req.sign = sign;
        return api.sendReq(req) ? 1 : 0;
    }
}

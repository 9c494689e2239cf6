/*
 * Fills a PayReq from the order fields and passes it to HMSAgent.Pay.pay. The anonymous PayHandler
 * maps the returned code onto the caller's PayCallback. Code 0 is success. Any other code is a
 * failure, and HMSAgent.NO_HMS gets its own message.
 */
package com.iflytek.uvoice.helper.pay;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

/**
 * 华为支付：把订单交给华为移动服务（HMSAgent.Pay）付款，按其结果码回调。
 */
public class HuaweiPay
{
    public interface PayCallback
    {
        void onSuccess();

        void onFailure(String errorMsg);
    }

    public static void pay(String orderNo, String productName, String productDesc, String amount,
                           String callbackUrl, final PayCallback callback)
    {
        PayReq payReq = new PayReq();
        payReq.requestId = orderNo;
        payReq.productName = productName;
        payReq.productDesc = productDesc;
        payReq.amount = amount;
        payReq.url = callbackUrl;
        HMSAgent.Pay.pay(payReq, new PayHandler()
        {
            @Override
            public void onResult(int retCode, PayResultInfo payInfo)
            {
                // A null callback is allowed, and the result is then discarded.
                if (callback == null)
                {
                    return;
                }
                if (retCode == 0)
                {
                    callback.onSuccess();
                }
                else
                {
                    // For codes other than NO_HMS the number is appended to the message, so the
                    // caller can still see which code came back.
                    callback.onFailure(retCode == HMSAgent.NO_HMS ? "未安装华为移动服务" : "华为支付失败：" + retCode);
                }
            }
        });
    }
}

package com.iflytek.uvoice.helper.pay;

import android.os.Handler;
import android.os.Looper;

/**
 * 华为支付。华为移动服务（HMS）不可得（计费服务不在本工程内重建）：本机没有HMS，
 * 支付始终答“未安装”，订单保持未支付。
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
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (callback != null)
                {
                    callback.onFailure("未安装华为移动服务");
                }
            }
        });
    }
}

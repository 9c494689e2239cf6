/*
 * Runs an Alipay payment in two steps. start sends an AppAlipayNoRequest with this object as its
 * listener. onResponse then either reports an order failure through callbackHost or passes the
 * signed order string to pay, which calls the Alipay SDK. Every outcome reaches the caller's
 * callback on the main thread through AlipayCallbackHost. Each start replaces the host and the
 * request.
 */
package com.iflytek.uvoice.helper.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.http.recharge.AppAlipayNoRequest;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

/**
 * 支付宝支付：先向服务端取签好的支付宝订单串（app_alipay_no），再交给支付宝SDK（PayTask）支付。
 */
public class AlipayPayment implements RequestListener
{
    private AppAlipayNoRequest orderRequest;
    private AlipayCallbackHost callbackHost;
    private Activity activity;
    private boolean showLoading;

    /**
     * @param orderType 1 充值订单，2 作品订单
     * @param showLoading 支付宝付款时是否显示其等待框
     */
    public void start(Activity activity, String subject, String body, String outTradeNo, int orderType,
                      String targetId, AlipayCallbackHost.AlipayCallback callback, boolean showLoading)
    {
        this.activity = activity;
        this.showLoading = showLoading;
        callbackHost = new AlipayCallbackHost(callback);
        orderRequest = new AppAlipayNoRequest(this, outTradeNo, subject, body, orderType, targetId);
        orderRequest.start(activity);
    }

    @Override
    public void onResponse(Response response, int errorType)
    {
        // Matching against the current request drops responses that belong to an earlier start, or
        // that arrive after this one was already handled.
        if (response == null || response.getHttpRequest() != orderRequest)
        {
            return;
        }
        // Cleared so that a repeated delivery for the same request is ignored.
        orderRequest = null;
        // Types 1 and 2 are forwarded unchanged as the errorCode, matching network error and
        // timeout in the callback's documentation. No result object is passed in these cases.
        if (errorType == 1 || errorType == 2)
        {
            callbackHost.postOrderError(errorType, null);
            return;
        }
        App_alipay_noResult result = (App_alipay_noResult) response;
        if (result.requestSuccess())
        {
            pay(result.alipay_no);
        }
        else
        {
            callbackHost.postOrderError(0, result);
        }
    }

    /** 交给支付宝付款：PayTask.pay会阻塞，在工作线程里调用，结果串经callbackHost回到主线程 */
    private void pay(final String alipayOrder)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The host parses the returned string, and a string without a resultStatus part
                // ends in onError(-1).
                callbackHost.postPayResult(new PayTask(activity).pay(alipayOrder, showLoading));
            }
        }).start();
    }
}

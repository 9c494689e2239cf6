package com.iflytek.uvoice.helper.pay;

import android.app.Activity;

import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.http.recharge.AppAlipayNoRequest;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

/**
 * 支付宝支付：先向服务端取签好的支付宝订单串（app_alipay_no），再交给支付宝客户端支付。
 * 支付宝客户端及其SDK不可得（计费服务不在本工程内重建），本机的支付步骤始终答“用户取消”，
 * 订单保持未支付。
 */
public class AlipayPayment implements RequestListener
{
    /** 用户中途取消（支付宝结果码6001） */
    private static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    private AppAlipayNoRequest orderRequest;
    private AlipayCallbackHost callbackHost;

    /**
     * @param orderType 1 充值订单，2 作品订单
     * @param showLoading 支付宝付款时是否显示其等待框
     */
    public void start(Activity activity, String subject, String body, String outTradeNo, int orderType,
                      String targetId, AlipayCallbackHost.AlipayCallback callback, boolean showLoading)
    {
        callbackHost = new AlipayCallbackHost(callback);
        orderRequest = new AppAlipayNoRequest(this, outTradeNo, subject, body, orderType, targetId);
        orderRequest.start(activity);
    }

    @Override
    public void onResponse(Response response, int errorType)
    {
        if (response == null || response.getHttpRequest() != orderRequest)
        {
            return;
        }
        orderRequest = null;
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

    /** 交给支付宝付款：没有支付宝客户端，答复用户取消 */
    private void pay(String alipayOrder)
    {
        callbackHost.postPayResult(RESULT_CANCELLED);
    }
}

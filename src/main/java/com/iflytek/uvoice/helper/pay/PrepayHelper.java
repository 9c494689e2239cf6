/*
 * Fetches what is needed to launch a payment in two stages: a pay_order_prepayment request, then,
 * for bizType 2, a polling WeixinPayInfoQuery that waits until the Weixin parameters are valid.
 * Results go to one PrepayCallback, either as onPrepayReady with the Weixin info (bizType 2) or
 * the prepayment result itself (bizType 101), or as onPrepayError tagged with the biz code of the
 * failing request. startPrepay must be called first because it sets the context, callback and
 * orderId that later steps read. cancelPrepay stops whichever stage is running.
 */
package com.iflytek.uvoice.helper.pay;

import android.content.Context;

import com.iflytek.addubbing.R;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.http.recharge.PayOrderPrepaymentRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;

public class PrepayHelper implements RequestListener, PollingTask.Listener
{
    private Context context;
    private PrepayCallback callback;
    private PayOrderPrepaymentRequest prepayRequest;
    private WeixinPayInfoQuery weixinQuery;
    private String orderId;
    private int bizType;
    private int payType;

    /**
     * A poll ending through onSuccess never produced valid parameters, so it is reported as
     * errorType 1 with the retry-later message.
     */
    @Override
    public void onSuccess(PollingTask task)
    {
        cancelWeixinQuery();
        if (callback != null)
        {
            String msg = context.getString(R.string.network_exception_retry_later);
            callback.onPrepayError(1, "app_weixin_pry_info", null, msg);
        }
    }

    /**
     * errorType becomes 2 when the poll yielded no response and 0 when it did; the timeout message
     * is used either way.
     */
    @Override
    public void onFailed(BaseResponse response, PollingTask task)
    {
        cancelWeixinQuery();
        if (callback != null)
        {
            int errorType = response == null ? 2 : 0;
            String msg = context.getString(R.string.network_timeout);
            callback.onPrepayError(errorType, "app_weixin_pry_info", response, msg);
        }
    }

    /**
     * Only weixinQuery registers this helper as its listener, so the response is the Weixin info
     * result.
     */
    @Override
    public void onFinished(BaseResponse response, PollingTask task)
    {
        cancelWeixinQuery();
        if (callback != null)
        {
            callback.onPrepayReady((App_weixin_pry_infoResult) response);
        }
    }

    @Override
    public void onStepCompleted(int maxStep, int currentStep, PollingTask task)
    {

    }

    @Override
    public void onDelayChanged(int current, long newDelay, PollingTask task)
    {

    }

    public static interface PrepayCallback
    {
        void onPrepayError(int errorType, String requestBizCode, BaseResponse response, String msg);

        void onPrepayReady(BaseResponse response);
    }

    public void startPrepay(Context context, String orderId, int bizType, int payType, PrepayCallback callback)
    {
        this.context = context;
        this.callback = callback;
        this.orderId = orderId;
        // bizType is stored by startPrepayRequest instead, and handlePrepayResponse reads it to
        // choose the next stage.
        this.payType = payType;
        startPrepayRequest(context, orderId, bizType, payType);
    }

    public void cancelPrepay()
    {
        cancelPrepayRequest();
        cancelWeixinQuery();
    }

    private void startPrepayRequest(Context context, String orderId, int bizType, int payType)
    {
        this.bizType = bizType;
        prepayRequest = new PayOrderPrepaymentRequest(this, orderId, bizType, payType);
        prepayRequest.start(context);
    }

    private void cancelPrepayRequest()
    {
        if (prepayRequest != null)
        {
            prepayRequest.cancelRequest();
            prepayRequest = null;
        }
    }

    @Override
    public void onResponse(Response response, int errorType)
    {
        // Replies are matched by identity, so one arriving after cancelPrepayRequest nulled the
        // field is ignored.
        if (response.getHttpRequest() == this.prepayRequest)
        {
            handlePrepayResponse(response, errorType);
        }
    }

    private void handlePrepayResponse(Response response, int errorType)
    {
        cancelPrepayRequest();

        // On errorType 1 or 2 the raw response is still cast and passed along together with a
        // network or timeout message.
        if (errorType == 1)
        {
            if (callback != null)
            {
                String msg = context.getString(R.string.network_exception_retry_later);
                callback.onPrepayError(errorType, "pay_order_prepayment", (BaseResponse)response, msg);
            }
        }
        else if (errorType == 2)
        {
            if (callback != null)
            {
                String msg = context.getString(R.string.network_timeout);
                callback.onPrepayError(errorType, "pay_order_prepayment", (BaseResponse)response, msg);
            }
        }
        else
        {
            BaseResponse result = (BaseResponse) response;
            if (result.requestSuccess())
            {
                // 2 starts the Weixin parameter poll and 101 is ready at once. Any other bizType
                // is reported as an error whose message names payType, with the original errorType
                // value.
                if (bizType == 2)
                {
                    startWeixinQuery();
                }
                else if (bizType == 101)
                {
                    if (callback != null)
                    {
                        callback.onPrepayReady(result);
                    }
                }
                else
                {
                    //其他的预支付情况，还不清楚
                    RuntimeException e = new RuntimeException("prepay result does not process, pay_type=" + payType);
                    if (callback != null)
                    {
                        callback.onPrepayError(errorType, "pay_order_prepayment", result, e.getMessage());
                    }
                }
            }
            else
            {
                if (callback != null)
                {
                    callback.onPrepayError(errorType, "pay_order_prepayment", result, result.getMessage());
                }
            }
        }
    }

    private void startWeixinQuery()
    {
        // A poll already running is stopped first so only one reports here.
        cancelWeixinQuery();
        weixinQuery = new WeixinPayInfoQuery();
        weixinQuery.orderId = orderId;
        weixinQuery.payType = payType;
        weixinQuery.start(context, this);
    }

    private void cancelWeixinQuery()
    {
        if (weixinQuery != null)
        {
            weixinQuery.stop();
            weixinQuery = null;
        }
    }
}

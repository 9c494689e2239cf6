/*
 * Drives one payment of a generated order along one of three routes chosen by startPay: balance
 * ("1") confirms the order with one coins request, Alipay ("2") hands off to AlipayPayment, and
 * Weixin ("3") fetches prepay parameters through PrepayHelper and then launches the Weixin client.
 * Alipay success and the Weixin success broadcast both lead to startPayStatusQuery, whose
 * successful reply starts a polling PayOrderQuery; only that poll's onFinished reports
 * onPaySuccess. genResult, payType and waitForResult are set by startPay and read by every later
 * step, so startPay must come first. For Weixin results to arrive, both registerConsumeReceiver
 * and setConsumeActions must be in place.
 */
package com.iflytek.uvoice.helper.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.weixin.WeixinPay;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.helper.LoadingToastHelper;
import com.iflytek.uvoice.http.recharge.PayOrderCoinsConfirmRequest;
import com.iflytek.uvoice.http.recharge.PayOrderPrepaymentRequest;
import com.iflytek.uvoice.http.recharge.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.service.UVoiceService;

public class PayCoordinator extends LoadingToastHelper implements RequestListener, PollingTask.Listener, PrepayHelper.PrepayCallback
{
    /**
     * May be null; every use below is guarded, so a null callback only silences notifications.
     */
    private PayCallback callback;

    /**
     * Holds "1", "2" or "3" as passed to startPay, and is handed back unchanged in onPaySuccess
     * once the detail poll finishes.
     */
    private String payType;
    /**
     * payOrder.id feeds the coins confirm, the prepay and the detail poll, while payOrder.order_no
     * feeds the status query and Alipay.
     */
    private Pay_order_genResult genResult; //标准化的“套餐信息”、“购买信息”
    private PayOrderCoinsConfirmRequest orderQuery;
    /**
     * onResponse routes replies by comparing the request object with orderQuery and statusQuery,
     * so a reply from any other request is ignored.
     */
    private PayOrderQryMessageRequest statusQuery;

    private PayOrderQuery detailQuery;
    /**
     * Decides only whether loading is shown when the balance or Weixin prepay request starts; it
     * is also forwarded to AlipayPayment.
     */
    private boolean waitForResult;

    private PrepayHelper prepayHelper;

    private ConsumeReceiver consumeReceiver;

    public static interface PayCallback
    {
        void onPaySuccess(String payType);

        void onPayError();

        void onPayCancel();

        void onWeixinPayReady();
    }

    /**
     * A poll ending through onSuccess is handled exactly like onFailed, as not paid, because
     * PayOrderQuery signals a paid order only through onFinished; retry false makes the dialog
     * restart the poll rather than the status query.
     */
    @Override
    public void onSuccess(PollingTask task)
    {
        //detailQuery query false by polling success
        if (task == detailQuery)
        {
            dismissLoading();
            cancelDetailQuery();
            showQueryFailedDialog(false);
        }
    }

    @Override
    public void onFailed(BaseResponse response, PollingTask task)
    {
        //detailQuery query false
        if (task == detailQuery)
        {
            dismissLoading();
            cancelDetailQuery();
            showQueryFailedDialog(false);
        }
    }

    /**
     * Stopping and nulling detailQuery before reporting means later events from the stopped task
     * no longer match and cannot report success twice.
     */
    @Override
    public void onFinished(BaseResponse response, PollingTask task)
    {
        //detailQuery query success
        if (task == detailQuery)
        {
            dismissLoading();
            cancelDetailQuery();
            if (callback != null)
            {
                callback.onPaySuccess(payType);
            }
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

    /**
     * msg is prepared by PrepayHelper, either a network or timeout string or the server's message,
     * so it is shown as is.
     */
    @Override
    public void onPrepayError(int errorType, String requestBizCode, BaseResponse response, String msg)
    {
        dismissLoading();

        showToast(msg);
        if (callback != null)
        {
            callback.onPayError();
        }
    }

    @Override
    public void onPrepayReady(BaseResponse response)
    {
        dismissLoading();

        // Stops whatever request or poll the helper may still hold before acting on the result.
        cancelPrepay();

        if (response instanceof App_weixin_pry_infoResult)
        {
            launchWeixinPay((App_weixin_pry_infoResult) response);
            if (callback != null)
            {
                callback.onWeixinPayReady();
            }
        }
        else if (response instanceof PayOrderPrepaymentRequest.PayOrderPrepaymentResult)
        {
            
        }
    }

    /**
     * Does nothing if already registered; LocalBroadcastManager delivers only in-process
     * broadcasts, and each registration must be paired with unregisterConsumeReceiver.
     */
    public void registerConsumeReceiver()
    {
        if (consumeReceiver == null)
        {
            consumeReceiver = new ConsumeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("consume_wxpay0");
            filter.addAction("consume_wxpay-1");
            filter.addAction("consume_wxpay-2");
            LocalBroadcastManager.getInstance(context).registerReceiver(consumeReceiver, filter);
        }
    }

    public void unregisterConsumeReceiver()
    {
        if (consumeReceiver != null)
        {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(consumeReceiver);
            consumeReceiver = null;
        }
    }

    /**
     * Writes static fields of WeixinPay, so it changes the result actions for every WeixinPay use
     * in the process; the three strings must match the filter in registerConsumeReceiver.
     */
    public void setConsumeActions()
    {
        WeixinPay.successAction = "consume_wxpay0";
        WeixinPay.errorAction = "consume_wxpay-1";
        WeixinPay.cancelAction = "consume_wxpay-2";
    }

    private class ConsumeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                String action = intent.getAction();
                if ("consume_wxpay0".equals(action))
                {
                    {
                        //微信支付成功，查询订单状态
                        dismissPayWaitDialog();
                        // 2 is the status query type used for Weixin; the same value is passed to
                        // showPayWaitDialog, so both paths query alike.
                        startPayStatusQuery(2);
                    }
                } else if ("consume_wxpay-1".equals(action))
                {
                    //微信支付错误
                    dismissPayWaitDialog();
                    showToast(R.string.pay_error);
                } else if ("consume_wxpay-2".equals(action))
                {
                    //微信支付取消
                    dismissPayWaitDialog();
                    showToast(R.string.pay_cancel);
                }
            }
        }
    }

    public PayCoordinator(Context context, PayCallback callback)
    {
        super(context);
        this.callback = callback;
    }

    /**
     * A payType other than "1", "2" or "3" does nothing and notifies no one.
     */
    public void startPay(String payType, Pay_order_genResult genResult, boolean waitForResult)
    {
        //1余额， 2支付宝，3微信
        this.payType = payType;
        this.genResult = genResult;
        this.waitForResult = waitForResult;
        if ("1".equals(this.payType))
        {
            startPaymentQuery();
        } else if ("2".equals(this.payType))
        {
            startExternalPay();
        } else if ("3".equals(this.payType))
        {
            startPrepay(2);
        }
    }

    //余额类型支付
    private void startPaymentQuery()
    {
        // Returns without any callback when there is no order to pay.
        if (genResult == null || genResult.payOrder == null)
        {
            return;
        }

        // Only the newest request can match orderQuery in onResponse; a cancelled one's reply
        // falls through.
        cancelOrderQuery();
        orderQuery = new PayOrderCoinsConfirmRequest(this, genResult.payOrder.id);
        orderQuery.start(context);

        if (waitForResult)
        {
            showLoading();
        }
    }

    private void cancelOrderQuery()
    {
        if (orderQuery != null)
        {
            orderQuery.cancelRequest();
            orderQuery = null;
        }
    }

    /**
     * errorType 1 and 2 both report onPayError and differ only in the toast, while any other value
     * treats the response as the coins confirm result.
     */
    private void handleOrderQueryResponse(Response response, int errorType)
    {
        cancelOrderQuery();

        dismissLoading();
        if (errorType == 1)
        {
            if (callback != null)
            {
                callback.onPayError();
            }
            showToast(R.string.network_exception_retry_later);
        }
        else if (errorType == 2)
        {
            if (callback != null)
            {
                callback.onPayError();
            }
            showToast(R.string.network_timeout);
        }
        else
        {
            Pay_order_coins_confirmResult confirmResult = (Pay_order_coins_confirmResult) response;
            if (confirmResult.requestSuccess() && confirmResult.payOrder != null && confirmResult.payOrder.paySuccess())
            {
                // User extra info is re-requested before success is reported to the caller.
                UVoiceService.startRequestUserExtInfo(context);
                if (callback != null)
                {
                    // Reports the literal "1", which equals payType here because startPay routes
                    // only "1" to this path.
                    callback.onPaySuccess("1");
                }
            }
            else
            {
                if (callback != null)
                {
                    callback.onPayError();
                }
                showToast(confirmResult.getMessage());
            }
        }
    }

    private void startPrepay(int bizType)
    {
        if (genResult == null || genResult.payOrder == null)
        {
            return;
        }

        // A new helper is made per call; its results come back through onPrepayError and
        // onPrepayReady. bizType 2 makes the helper poll for Weixin parameters, and 2 is passed as
        // its payType.
        prepayHelper = new PrepayHelper();
        prepayHelper.startPrepay(context, genResult.payOrder.id, bizType, 2, this);

        if (waitForResult)
        {
            showLoading();
        }
    }

    private void cancelPrepay()
    {
        if (prepayHelper != null)
        {
            prepayHelper.cancelPrepay();
        }
    }

    @Override
    public void onResponse(Response response, int errorType)
    {
        if (response.getHttpRequest() == orderQuery)
        {
            handleOrderQueryResponse(response, errorType);
        }
        else if (response.getHttpRequest() == statusQuery)
        {
            handleStatusQueryResponse(response, errorType);
        }
    }

    private void launchWeixinPay(App_weixin_pry_infoResult res)
    {
        // Invalid parameters end the flow silently, with no callback and no dialog.
        if (res == null || !res.isValid())
        {
            return;
        }

        AppWeiXinPayInfo info = res.appWeiXinPayInfo;
        WeixinPay weixinPay = new WeixinPay();
        int ret = weixinPay.pay(context,
                info.app_id,
                info.partner_id,
                info.prepay_id,
                info.nonce,
                info.timestamp,
                info.package_string,
                info.signature
        );

        // 0 shows the Weixin install dialog, and 1 opens the wait dialog whose confirm retries the
        // status query with type 2. Any other value does nothing.
        if (ret == 0)
        {
            //fail
            {
                PayOrderPlatformFragment.showWeixinInstallDialog(context, context.getString(R.string.share_weixin_uninstall));
            }
        }

        else if (ret == 1)
        {
            //success
            {
                showPayWaitDialog(2);
            }
        }
    }

    private void startExternalPay()
    {
        AlipayPayment alipayPayment = new AlipayPayment();
        // context is cast to Activity, so the coordinator must be built with an Activity for the
        // Alipay route.
        alipayPayment.start((Activity) context,
                genResult.payOrder.order_name,
                genResult.payOrder.order_name,
                genResult.payOrder.order_no,
                2,
                genResult.payOrder.id,
                new AlipayCallbackHost.AlipayCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        //交易成功，查询订单状态

                        ((Activity) context).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                startPayStatusQuery(1);
                            }
                        });
                    }

                    @Override
                    public void onPending()
                    {
                        //交易处理中
                        if (callback != null)
                        {
                            // A pending trade reaches the caller as onPayCancel, with no toast.
                            callback.onPayCancel();
                        }
                    }

                    @Override
                    public void onError(int orderId, BaseResponse response)
                    {
                        //交易失败
                        if (callback != null)
                        {
                            callback.onPayError();
                        }
                        showToast(R.string.pay_error);
                    }

                    // Cancel only shows a toast; the caller is not notified.
                    @Override
                    public void onCancel()
                    {
                        //交易取消

                        showToast(R.string.pay_cancel);
                    }
                },
                waitForResult
        );

    }

    private ConfirmDialog waitDialog;
    /**
     * Confirming "已完成支付" reruns the status query with retryType, and cancelling only closes the
     * dialog; each call replaces the waitDialog reference that dismissPayWaitDialog later closes.
     */
    private void showPayWaitDialog(final int retryType)
    {
        waitDialog = new ConfirmDialog(
                this.context,
                "系统正在耐心等待您的支付结果...",
                null,
                "已完成支付",
                "未完成",
                false
        );
        waitDialog.setListener(new ConfirmDialog.ConfirmListener()
        {
            @Override
            public void onConfirmed()
            {
                startPayStatusQuery(retryType);
            }

            @Override
            public void onCancelled()
            {

            }
        });
        waitDialog.show();
    }

    private void dismissPayWaitDialog()
    {
        if (waitDialog != null)
        {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    private int retryPayType;
    /**
     * The type is kept in retryPayType so the failure dialog can retry with it; callers pass 1 for
     * Alipay and 2 for Weixin. Loading shown here stays up through the detail poll until it ends.
     */
    private void startPayStatusQuery(int payType)
    {
        this.retryPayType = payType;
        statusQuery = new PayOrderQryMessageRequest(this, genResult.payOrder.order_no, payType, 2);
        statusQuery.start(context);
        showLoading();
    }

    /**
     * Network error, timeout and a rejected reply all show the retryable dialog, but success keeps
     * loading open and moves on to the detail poll.
     */
    private void handleStatusQueryResponse(Response res, int errorType)
    {
        if (errorType == 1)
        {
            dismissLoading();
            showQueryFailedDialog(true);
        }
        else if (errorType == 2)
        {
            dismissLoading();
            showQueryFailedDialog(true);
        }
        else
        {
            BaseResponse result = (BaseResponse) res;
            if (result.requestSuccess())
            {
                //交易订单查询
                startDetailQuery();
            }
            else
            {
                dismissLoading();
                showQueryFailedDialog(true);
            }
        }
    }

    /**
     * retry true reruns the status query with the remembered type, while false restarts the detail
     * poll and shows loading again.
     */
    private void showQueryFailedDialog(final boolean retry)
    {
        ConfirmDialog dialog = new ConfirmDialog(
                this.context,
                this.context.getString(R.string.query_orderstatus_failed_tips),
                null,
                false);
        dialog.setListener(new ConfirmDialog.ConfirmListener()
        {
            @Override
            public void onConfirmed()
            {
                if (retry)
                {
                    startPayStatusQuery(retryPayType);
                }
                else
                {
                    startDetailQuery();
                    showLoading();
                }
            }

            @Override
            public void onCancelled()
            {
            }
        });
        dialog.show();
    }

    /**
     * Any running poll is stopped first, so only one PayOrderQuery reports to this coordinator at
     * a time.
     */
    private void startDetailQuery()
    {
        if (genResult != null)
        {
            cancelDetailQuery();
            detailQuery = new PayOrderQuery();
            detailQuery.orderId = genResult.payOrder.id;
            detailQuery.start(context, this);
        }
    }

    private void cancelDetailQuery()
    {
        if (detailQuery != null)
        {
            detailQuery.stop();
            detailQuery = null;
        }

    }
}

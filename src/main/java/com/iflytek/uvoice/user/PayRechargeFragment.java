/*
 * Shows a recharge order (amount, order number, description) and lets a logged-in user pay it
 * through WeChat, Alipay or Huawei, then checks the payment with the server before closing the
 * host activity. startPayByType starts the payment: WeChat and Huawei first fetch prepay data
 * through PrepayHelper, while Alipay goes straight to AlipayPayment. Every success path (WeChat
 * broadcast, Huawei callback, Alipay callback, confirm dialog) leads into queryPayOrder, and a
 * successful server reply to it starts a PayOrderQuery poller. Failures at either stage retry
 * every two seconds from the shared retryCount budget. The constructor registers the broadcast
 * receiver, and onDestroyed must release it along with pending retries.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.bean.VipPrice;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.weixin.WeixinPay;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.AlipayCallbackHost;
import com.iflytek.uvoice.helper.pay.AlipayPayment;
import com.iflytek.uvoice.helper.pay.HuaweiPay;
import com.iflytek.uvoice.helper.pay.PayOrderQuery;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.helper.pay.PrepayHelper;
import com.iflytek.uvoice.http.recharge.PayOrderPrepaymentRequest;
import com.iflytek.uvoice.http.recharge.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import java.util.HashMap;

public class PayRechargeFragment extends ActivityDelegate implements View.OnClickListener {
    // Payment UI
    private View weixinLayout;
    /**
     * Check icon for WeChat. It is shown or hidden together with aliChosen so that only one method
     * appears selected.
     */
    private ImageView weixinChosen;
    private View aliLayout;
    private ImageView aliChosen;
    private TextView rechargeButton;

    // Data
    private VipPrice vipPrice;
    /**
     * Server-created order. Its payOrder supplies the id, order_no, order_name and amount used by
     * every payment and query call below.
     */
    private Pay_order_genResult payOrderResult;

    // Payment
    private String payType; // 2:alipay 3:wxpay 101:huawei
    /**
     * Prepay request for WeChat or Huawei. onPrepayReady cancels it once its response has been
     * handled.
     */
    private PrepayHelper payTask;
    /**
     * Non-null only while registered, which lets registerPayReceiver and unregisterPayReceiver be
     * called repeatedly without double registration.
     */
    private PayResultReceiver payResultReceiver;
    /**
     * The current status poller. queryCallback compares against this reference to ignore callbacks
     * from pollers that were already stopped.
     */
    private PayOrderQuery orderStatusPoller;
    /**
     * Latest order query. onDestroyed sets it to null so that requestCallback drops responses that
     * arrive after destruction.
     */
    private PayOrderQryMessageRequest payOrderQuery;
    /**
     * Code passed to the query (1 Alipay, 2 WeChat, 101 Huawei). These differ from payType values:
     * WeChat is payType "3" but query code 2.
     */
    private int pendingPayCode; // Track which payment method to query

    // Constants
    private static final int LOGIN_REQUEST_CODE = 3;
    /**
     * Delay before each retry, posted on uiHandler. onDestroyed removes these posts.
     */
    private static final int RETRY_DELAY_MS = 2000;

    /**
     * The "waiting for payment" dialog. It is kept so the WeChat broadcast can dismiss it when a
     * result arrives.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Shared retry budget for both the order query and the poller restart. It is decremented
     * before the check, so starting from 5 allows the first attempt plus four retries: 5→4→3→2→1
     * retry, and at 0 the flow gives up.
     */
    private int retryCount = 5;

    public PayRechargeFragment(AnimationActivity activity, VipPrice vipPrice, Pay_order_genResult result) {
        super(activity);
        this.vipPrice = vipPrice;
        this.payOrderResult = result;

        // These static actions make WeixinPay broadcast results under names that this fragment's
        // receiver listens for. The strings must match the filter in registerPayReceiver exactly.
        WeixinPay.successAction = "recharge_wxpay0";
        WeixinPay.errorAction = "recharge_wxpay-1";
        WeixinPay.cancelAction = "recharge_wxpay-2";

        registerPayReceiver();
        SunflowerHelper.logEvent(activity, "recharge_enter");
    }

    @Override
    protected View createView() {
        // Inflated with a null parent, so layout params from the layout root are not applied
        // against a container.
        View view = LayoutInflater.from(activity).inflate(R.layout.vip_recharge_layout, null);

        TextView payNum = (TextView) view.findViewById(R.id.pay_num);
        TextView orderNum = (TextView) view.findViewById(R.id.order_num);
        TextView remender = (TextView) view.findViewById(R.id.remender);
        rechargeButton = (TextView) view.findViewById(R.id.rechargebtn);
        weixinChosen = (ImageView) view.findViewById(R.id.weixin_chosen);
        aliChosen = (ImageView) view.findViewById(R.id.ali_chosen);
        weixinLayout = view.findViewById(R.id.weixin_layout);
        aliLayout = view.findViewById(R.id.ali_layout);

        // WeChat starts out preselected, which matches payType "3" set in the else branch below.
        weixinChosen.setVisibility(View.VISIBLE);
        aliChosen.setVisibility(View.GONE);

        // Payment UI initialization
        if ("10360004".equals("10010036")) {
            payType = "101";
            weixinLayout.setVisibility(View.GONE);
            aliLayout.setVisibility(View.GONE);
            String payInfo = activity.getResources().getString(R.string.recharge_yuan_huawei,
                    vipPrice.getReal_amount() / 100);
            rechargeButton.setText(payInfo);
        } else {
            payType = "3";
            // The button shows the real amount divided by 100, the same figure used for payNum
            // below.
            String payInfo = activity.getResources().getString(R.string.recharge_yuan, vipPrice.getReal_amount() / 100);
            rechargeButton.setText(payInfo);
        }

        weixinLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);

        // Example: if moneyNum is "19", moneyText is "19元" and the size span covers index 2 to 3,
        // which enlarges only the 元 suffix to 16dp.
        String moneyNum = String.valueOf(vipPrice.getReal_amount() / 100);
        if (StringUtil.isNotBlank(moneyNum)) {
            String moneyText = String.format("%s元", moneyNum);
            SpannableString msp = new SpannableString(moneyText); // payNum format
            msp.setSpan(new AbsoluteSizeSpan(16, true), moneyNum.length(),
                    moneyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            payNum.setText(msp);
        }
        // Assumes payOrderResult and its payOrder are non-null; createView dereferences them
        // without a check.
        orderNum.setText(activity.getResources().getString(R.string.pay_ordernum, payOrderResult.payOrder.order_no));

        String m1 = activity.getResources().getString(R.string.you_pay, payOrderResult.payOrder.order_name);
        String m2 = activity.getResources().getString(R.string.you_pay2, vipPrice.getVip_desc());
        // Only the m2 part (the VIP description) gets the tip color; the span runs from
        // m1.length() to the end of the combined text.
        SpannableString msp = new SpannableString(m1 + m2); // remender format
        msp.setSpan(
                new ForegroundColorSpan(activity.getResources().getColor(R.color.pay_tips_color)),
                m1.length(), m1.length() + m2.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        remender.setText(msp);

        return view;
    }

    private void registerPayReceiver() {
        if (payResultReceiver == null) {
            payResultReceiver = new PayResultReceiver();
            IntentFilter filter = new IntentFilter();
            // The first three actions are the ones assigned to WeixinPay in the constructor.
            // onReceive has no branch for "reqcoins_success", so that broadcast is ignored.
            filter.addAction("recharge_wxpay0");
            filter.addAction("recharge_wxpay-1");
            filter.addAction("recharge_wxpay-2");
            filter.addAction("reqcoins_success");

            // LocalBroadcastManager delivers only in-process broadcasts, so WeixinPay must send
            // through the same local manager.
            LocalBroadcastManager.getInstance(activity).registerReceiver(payResultReceiver, filter);
        }
    }

    private void unregisterPayReceiver() {
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            if ("recharge_wxpay0".equals(action)) {
                // Any WeChat result closes the waiting dialog so that the user cannot also press
                // "completed" and start a second query.
                dismissConfirmDialog();
                // Gives the order query a fresh five-attempt budget before querying with WeChat
                // code 2.
                retryCount = 5;
                queryPayOrder(2);
            } else if ("recharge_wxpay-1".equals(action)) {
                dismissConfirmDialog();
                showToastById(R.string.pay_error);

                // Type "2" marks client-side failures in reportPayEvent, as opposed to "1" for
                // server responses.
                reportPayEvent("", "", "2", "微信SDK返回支付错误");
            } else if ("recharge_wxpay-2".equals(action)) {
                dismissConfirmDialog();
                showToastById(R.string.pay_cancel);

                reportPayEvent("", "", "2", "用户取消支付");
            }
        }
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        // Order matters less than completeness: the receiver, the active poller and any delayed
        // retry on uiHandler must all be stopped, or they would call queryPayOrder or finish() on
        // a destroyed screen.
        unregisterPayReceiver();
        cancelOrderStatusQuery();
        uiHandler.removeCallbacksAndMessages(null);
        // Makes requestCallback return early for a query still in flight.
        payOrderQuery = null;
    }

    @Override
    public CharSequence getTitle() {
        return activity.getString(R.string.pay_order);
    }

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        // Paying requires login. Otherwise the login screen is opened with LOGIN_REQUEST_CODE, and
        // the user has to press the button again afterwards.
        if (v == rechargeButton) {
            if (UserManager.getInstance().isLoggedIn()) {
                startPayByType(payType);
            } else {
                Intent intent = new Intent(this.activity, MatrixLoginActivity.class);
                this.activity.startActivityWithAnim(intent, LOGIN_REQUEST_CODE, R.anim.push_left_in,
                        R.anim.push_right_out);
            }
        } else if (v == weixinLayout) {
            // Switching the method also requires login. payType only changes after the user is
            // logged in.
            if (!UserManager.getInstance().isLoggedIn()) {
                Intent intent = new Intent(this.activity, MatrixLoginActivity.class);
                this.activity.startActivityWithAnim(intent);
            } else {
                payType = "3";
                weixinChosen.setVisibility(View.VISIBLE);
                aliChosen.setVisibility(View.GONE);
            }
        } else if (v == aliLayout) {
            if (!UserManager.getInstance().isLoggedIn()) {
                Intent intent = new Intent(this.activity, MatrixLoginActivity.class);
                this.activity.startActivityWithAnim(intent);
            } else {
                payType = "2";
                aliChosen.setVisibility(View.VISIBLE);
                weixinChosen.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onTimeout(LoadingDialog dialog, int id) {

    }

    private void startPayTask(int payCode) {
        // Without an order there is nothing to prepay, so the click is silently ignored and no
        // loading dialog appears.
        if (payOrderResult == null || payOrderResult.payOrder == null) {
            return;
        }
        payTask = new PrepayHelper();
        // Passes the order id, the payment code (2 WeChat, 101 Huawei) and the constant 2 also
        // used by the query requests. The result arrives in payCallback.
        payTask.startPrepay(activity, payOrderResult.payOrder.id, payCode, 2, payCallback);
        // This loading dialog is dismissed in payCallback on both success and error.
        showLoadingDialog(-1, false, 1);
    }

    private void cancelPayTask() {
        if (payTask != null) {
            payTask.cancelPrepay();
        }
    }

    /**
     * Maps the UI payType to a payment flow: "2" goes to Alipay directly, "3" and "101" go through
     * PrepayHelper with codes 2 and 101. Unknown values do nothing.
     */
    public void startPayByType(String type) {
        switch (type) {
        case "2": // Alipay
            startAlipayPayment();
            break;
        case "3": // WeChat Pay
            startPayTask(2);
            break;
        case "101": // Huawei Pay
            startPayTask(101);
            break;
        default:
            break;
        }
    }

    private void startAlipayPayment() {
        AlipayPayment helper = new AlipayPayment();
        // order_name is passed for two parameters. The callback leads into queryPayOrder(1) on
        // success.
        helper.start(activity, payOrderResult.payOrder.order_name, payOrderResult.payOrder.order_name,
                payOrderResult.payOrder.order_no, 2, payOrderResult.payOrder.id, alipayCallback,
                true);
    }

    private void handleWeixinPayInfo(App_weixin_pry_infoResult result) {
        // An invalid or missing prepay result is dropped without a toast; the loading dialog has
        // already been dismissed by the caller.
        if (result == null || !result.isValid()) {
            return;
        }
        AppWeiXinPayInfo info = result.appWeiXinPayInfo;
        WeixinPay weixin = new WeixinPay();
        int ret = weixin.pay(activity, info.app_id, info.partner_id, info.prepay_id, info.nonce, info.timestamp,
                info.package_string, info.signature);
        // A return of 0 means WeChat is not installed and a return of 1 means the app was launched
        // and the result will come back as a broadcast. Other values are ignored.
        if (ret == 0) { // 未安装微信客户端
            PayOrderPlatformFragment.showWeixinInstallDialog(activity,
                    activity.getString(R.string.share_weixin_uninstall));
        } else if (ret == 1) { // 等待异步响应
            // The confirm dialog lets the user trigger the query manually with code 2 if no
            // broadcast arrives.
            showPayConfirmDialog(2);
        }
    }

    /**
     * Both callbacks dismiss the loading dialog shown by startPayTask. The response class decides
     * the flow: WeChat prepay info or a Huawei prepayment result.
     */
    private PrepayHelper.PrepayCallback payCallback = new PrepayHelper.PrepayCallback() {
        @Override
        public void onPrepayReady(BaseResponse response) {
            dismissLoadingDialog();
            // The prepay request is no longer needed once its result is in hand.
            cancelPayTask();
            if (response instanceof App_weixin_pry_infoResult) {
                handleWeixinPayInfo((App_weixin_pry_infoResult) response);
            } else if (response instanceof PayOrderPrepaymentRequest.PayOrderPrepaymentResult) {
                // Huawei is given the callback URL from the prepayment response. Its success goes
                // straight to the order query with code 101, without resetting retryCount.
                HuaweiPay.pay(payOrderResult.payOrder.order_no, payOrderResult.payOrder.order_name, "开通会员",
                        payOrderResult.payOrder.getPay_amount(),
                        ((PayOrderPrepaymentRequest.PayOrderPrepaymentResult) response).callbackUrl,
                        new HuaweiPay.PayCallback() {
                            @Override
                            public void onSuccess() {
                                queryPayOrder(101);
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                showToastById(R.string.pay_error);
                            }
                        });
            }
        }

        @Override
        public void onPrepayError(int failedLevel, String tag, BaseResponse response, String errorMessage) {
            dismissLoadingDialog();
            showToast(errorMessage);
        }
    };

    /**
     * Adds the request name and the report-side pay type to every error report. type is "1" for
     * server replies and "2" for SDK or network failures.
     */
    private void reportPayEvent(String reqName, String status, String type, String payFailReason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("req_name", reqName);
        params.put("pa_ty", mapPayTypeForReport());
        SunflowerHelper.reportError(activity, "1000003_09", status, type, payFailReason, params);
    }

    /**
     * The report codes swap the UI values for Alipay and WeChat: payType "2" (Alipay) reports "3",
     * and "3" (WeChat) reports "2". "1", "101" and any other value pass through unchanged.
     */
    private String mapPayTypeForReport() {
        switch (payType) {
        case "1":
            return "1";
        case "2":
            return "3";
        case "3":
            return "2";
        default:
            return payType;
        }
    }

    private void queryPayOrder(int payCode) {
        // Stored so that scheduleRetryQuery can repeat the query with the same payment code.
        pendingPayCode = payCode;
        // A new request replaces the old reference on every call, which keeps the null check in
        // requestCallback tied to the most recent query.
        payOrderQuery = new PayOrderQryMessageRequest(requestCallback, payOrderResult.payOrder.order_no, payCode, 2);
        payOrderQuery.start(activity);
        showLoadingDialog(-1, false, 1);
    }

    /**
     * Retries the order query after RETRY_DELAY_MS while the budget lasts. With retryCount at 5
     * this gives five queries in total, then showQueryFailure.
     */
    private void scheduleRetryQuery() {
        retryCount--;
        if (retryCount > 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryPayOrder(pendingPayCode);
                }
            }, RETRY_DELAY_MS);
        } else {
            showQueryFailure();
        }
    }

    /**
     * Same budget rule as scheduleRetryQuery, but restarts the status poller instead of the order
     * query.
     */
    private void scheduleRetryPayResult() {
        retryCount--;
        if (retryCount > 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startOrderStatusQuery();
                }
            }, RETRY_DELAY_MS);
        } else {
            showQueryFailure();
        }
    }

    private void showQueryFailure() {
        dismissLoadingDialog();
        ToastUtil.showToast(activity, "查询订单失败");
        // The activity is closed with RESULT_OK even when the query gives up, the same result as a
        // confirmed payment.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void startOrderStatusQuery() {
        if (payOrderResult == null)
            return;
        // Stops any earlier poller first so only one runs at a time and stale callbacks fail the
        // identity check in queryCallback.
        cancelOrderStatusQuery();
        orderStatusPoller = new PayOrderQuery();
        orderStatusPoller.orderId = payOrderResult.payOrder.id;
        orderStatusPoller.start(activity, queryCallback);
    }

    private void cancelOrderStatusQuery() {
        if (orderStatusPoller != null) {
            orderStatusPoller.stop();
            orderStatusPoller = null;
        }
    }

    /**
     * Lets the user report that payment is finished: confirming queries the order with the given
     * code, while "未完成" only closes the dialog.
     */
    private void showPayConfirmDialog(final int payCode) {
        String message = "系统正在耐心等待您的支付结果...";
        confirmDialog = new ConfirmDialog(activity, message, null, "已完成支付", "未完成", false);
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                queryPayOrder(payCode);
            }

            @Override
            public void onCancelled() {
            }
        });
        confirmDialog.show();
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * Only onFinished ends the flow and closes the activity. onSuccess and onFailed both stop the
     * poller and schedule a restart from the retry budget.
     */
    private PollingTask.Listener queryCallback = new PollingTask.Listener() {
        @Override
        public void onStepCompleted(int currentStep, int maxStep, PollingTask task) {
        }

        @Override
        public void onDelayChanged(int currentStep, long delay, PollingTask task) {
        }

        @Override
        public void onSuccess(PollingTask task) {
            if (task == orderStatusPoller) {
                cancelOrderStatusQuery();
                scheduleRetryPayResult();
            }
        }

        @Override
        public void onFailed(BaseResponse baseResponse, PollingTask task) {
            if (task == orderStatusPoller) {
                cancelOrderStatusQuery();
                scheduleRetryPayResult();
            }
        }

        @Override
        public void onFinished(BaseResponse baseResponse, PollingTask task) {
            if (task == orderStatusPoller) {
                dismissLoadingDialog();
                cancelOrderStatusQuery();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    };

    private RequestListener requestCallback = new RequestListener() {
        @Override
        public void onResponse(Response response, int requestCode) {
            // A null query means the fragment was destroyed, so late replies are dropped.
            if (payOrderQuery == null) {
                return;
            }
            // requestCode 1 and 2 are the network-exception and timeout cases, as the reported
            // messages show. Any other code carries a server response.
            if (requestCode == 1) {
                scheduleRetryQuery();
                reportPayEvent("pay_order_qry_message", "", "2",
                        UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later));
            } else if (requestCode == 2) {
                scheduleRetryQuery();
                reportPayEvent("pay_order_qry_message", "", "2", UVoiceApplication.getInstance().getString(R.string.network_timeout));
            } else {
                BaseResponse baseResponse = (BaseResponse) response;
                if (baseResponse.requestSuccess()) {
                    // A successful query gives the poller its own fresh five-attempt budget.
                    retryCount = 5;
                    startOrderStatusQuery();
                } else {
                    scheduleRetryQuery();
                    reportPayEvent("pay_order_qry_message", baseResponse.status, "1", baseResponse.getMessage());
                }
            }
        }
    };

    private AlipayCallbackHost.AlipayCallback alipayCallback = new AlipayCallbackHost.AlipayCallback() {
        @Override
        public void onSuccess() {
            // Moves the work to the UI thread, where queryPayOrder shows a dialog and later
            // retries are posted on uiHandler.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    retryCount = 5;
                    // Alipay queries with code 1 even though its payType is "2".
                    queryPayOrder(1);
                }
            });
        }

        @Override
        public void onPending() {
            // Do nothing
        }

        @Override
        public void onError(int error, BaseResponse alipayBaseResult) {
            showToastById(R.string.pay_error);
            // Error -1 is an SDK failure and 1 and 2 are network exception and timeout. Any other
            // code reports the server reply if present and is otherwise not reported.
            if (error == -1) {
                reportPayEvent("", "", "2", "支付宝SDK返回支付错误");

            } else if (error == 1) {
                reportPayEvent("app_alipay_no", "", "2", UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later));
            } else if (error == 2) {
                reportPayEvent("app_alipay_no", "", "2", UVoiceApplication.getInstance().getString(R.string.network_timeout));
            } else {
                if (alipayBaseResult != null) {
                    reportPayEvent("app_alipay_no", alipayBaseResult.status, "1", alipayBaseResult.getMessage());
                }
            }
        }

        @Override
        public void onCancel() {
            showToastById(R.string.pay_cancel);
        }
    };

}

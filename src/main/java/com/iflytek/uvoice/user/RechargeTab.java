/*
 * Shows the recharge template grid and the user's coin balance, and runs a recharge from template
 * pick through order creation, payment and server confirmation. The recharge button, after a login
 * if needed, opens PayChannelDialog. onChannelSelected then creates an order, and onResponse sends
 * the generated order either to AlipayPayment (pay type 1) or to PrepayHelper (types 2 and 101),
 * whose onPrepayReady starts WeixinPay or HuaweiPay. Each successful payment path ends in
 * queryOrderStatus and then a RechargeOrderQuery poll; its onFinished adds the template's coins to
 * the cached balance. Fields such as selectedTemplate, rechargeOrder and payType carry state
 * between these asynchronous steps. onResponse tells replies apart by comparing them with the
 * stored request objects.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.UuidGenerator;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.weixin.WeixinPay;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.web.H5UrlHelper;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.AlipayCallbackHost;
import com.iflytek.uvoice.helper.pay.AlipayPayment;
import com.iflytek.uvoice.helper.pay.HuaweiPay;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.helper.pay.PrepayHelper;
import com.iflytek.uvoice.helper.pay.RechargeOrderQuery;
import com.iflytek.uvoice.http.recharge.PayOrderPrepaymentRequest;
import com.iflytek.uvoice.http.recharge.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.recharge.RechargeOrderGenRequest;
import com.iflytek.uvoice.http.recharge.RechargeTemplateListRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.adapter.TemplateAdapter;

import java.util.HashMap;

public class RechargeTab extends ActivityDelegate implements View.OnClickListener, AdapterView.OnItemClickListener, RequestListener, PollingTask.Listener, PrepayHelper.PrepayCallback, PayChannelDialog.PayChannelListener {

    /** 充值成功后是否直接返回结果并关闭页面 */
    private boolean fromResult;

    private View coinsLayout;
    private TextView coinsText;
    private View rechargeButton;
    private View rechargeTips;
    private View helpButton;
    private GridView templateGrid;
    // 加载失败布局
    private ViewStub emptyViewStub;
    /**
     * Stays null until inflateEmptyView inflates emptyViewStub, so every use checks it for null
     * first.
     */
    private View emptyView;
    private TextView emptyText;
    // 充值提示区域
    private View tipsLayout;

    private TemplateAdapter templateAdapter;
    private RechargeTemplateListRequest templateRequest;
    /**
     * Holds the last successful non-empty template result. A later failed reload does not clear
     * it, so the grid stays up instead of the error view.
     */
    private Recharge_template_listResult templateList;

    /**
     * Set by onItemClick. openPayment stops with a toast while it is null, and onFinished reads
     * its coins to update the balance.
     */
    private RechargeTemplate selectedTemplate;

    private RechargeOrderGenRequest orderRequest;
    /**
     * Order from the last successful generate request. Its id and recharge_no feed payment, the
     * status query and polling.
     */
    private Recharge_order_genResult rechargeOrder;

    private PayOrderQryMessageRequest statusRequest;
    /**
     * The current poller. Listener callbacks compare against it, so events from a poller that was
     * stopped and replaced are ignored.
     */
    private RechargeOrderQuery queryHelper;
    private ConfirmDialog payWaitDialog;
    /**
     * Pay type of the order being confirmed. It is stored so a retry from showQueryFailed and the
     * success tracking both use the same channel.
     */
    private int payType;

    private RechargeReceiver receiver;

    private PayChannelDialog payDialog;
    private PrepayHelper payHelper;

    public RechargeTab(AnimationActivity activity, boolean fromResult) {
        super(activity);

        this.fromResult = fromResult;

        // These static fields are set to the three action strings that registerRechargeReceiver
        // filters on, so the two places must use the same values.
        WeixinPay.successAction = "recharge_wxpay0";
        WeixinPay.errorAction = "recharge_wxpay-1";
        WeixinPay.cancelAction = "recharge_wxpay-2";

        // Registered in the constructor, before any view exists, and kept until onDestroyed
        // unregisters it.
        registerRechargeReceiver();

        // 进入充值页面
        SunflowerHelper.logEvent(activity, "recharge_enter");
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.recharge_layout, null);
        coinsLayout = view.findViewById(R.id.shengbi_layout);
        coinsText = (TextView) view.findViewById(R.id.shengbi);
        rechargeButton = view.findViewById(R.id.rechargebtn);
        rechargeTips = view.findViewById(R.id.rechargetips);
        helpButton = view.findViewById(R.id.recharge_help_tv);
        helpButton.setOnClickListener(this);

        templateGrid = (GridView) view.findViewById(R.id.gridview);
        emptyViewStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);

        templateGrid.setOnItemClickListener(this);
        rechargeButton.setOnClickListener(this);
        coinsLayout.setOnClickListener(this);

        tipsLayout = view.findViewById(R.id.recharge_tips_layout);
        // In the result flow the page shows only the templates, so the balance and tips are hidden
        // and no balance request is started.
        if (fromResult) {
            coinsLayout.setVisibility(View.GONE);
            tipsLayout.setVisibility(View.GONE);
            rechargeTips.setVisibility(View.GONE);
        } else {
            // 触发刷新
            UVoiceService.startRequestUserExtInfo(activity);
            // Draws the cached balance right away; the receiver calls this again when
            // reqcoins_success arrives.
            refreshBalance();
        }

        return view;
    }

    private void refreshBalance() {
        if (UserManager.getInstance().isLoggedIn() && UserManager.getInstance().userInfo != null) {
            // 充值页面要随时展示最新的余额，拦截coins为负数的情况
            if (UserManager.getInstance().userInfo.coins < 0) {
                coinsText.setVisibility(View.GONE);
            } else {
                String text = String.format("我的余额：%s声币", UserManager.getInstance().getCoins());
                coinsText.setText(text);
                coinsText.setVisibility(View.VISIBLE);
            }
        } else {
            // When logged out, or when userInfo is still null, the same view shows a fixed
            // not-logged-in text instead of a balance.
            coinsText.setVisibility(View.VISIBLE);
            coinsText.setText("未登录");
        }
    }

    private void registerRechargeReceiver() {
        // The null check keeps the receiver from being registered more than once.
        if (receiver == null) {
            receiver = new RechargeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("recharge_wxpay0");
            filter.addAction("recharge_wxpay-1");
            filter.addAction("recharge_wxpay-2");
            filter.addAction("reqcoins_success");

            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        }
    }

    /**
     * Clearing the field lets registerRechargeReceiver register again later.
     */
    private void unregisterRechargeReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();

        unregisterRechargeReceiver();
    }

    @Override
    protected void onDelayedInit() {
        // Templates are fetched only when none are loaded yet, so an existing list is kept as is.
        if (templateList == null || templateList.size() <= 0) {
            loadTemplates(false);
        }
    }

    @Override
    protected void onMessage(Message message) {
        switch (message.what) {
            // onFinished posts 1510 one second after a completed recharge, so the user's extra
            // info is requested again from the server.
            case 1510:
                UVoiceService.startRequestUserExtInfo(activity);
                break;
        }
    }

    /**
     * Result code given to the loading dialog; onCancel reads it back to cancel the template
     * request.
     */
    private final static int REQUEST_FETCH_TEMPLATE = 0;

    private void loadTemplates(boolean showLoading) {
        if (showLoading) {
            // On a retry from the error view, hides that view and shows the grid before the
            // request starts.
            updateEmptyState(false, false);
        }

        // The stored reference is what lets onResponse recognise this reply and lets
        // cancelTemplateRequest stop it.
        templateRequest = new RechargeTemplateListRequest(this, 0, 50);
        templateRequest.start(activity);
        showLoadingDialog(-1, false, REQUEST_FETCH_TEMPLATE);
    }

    private void cancelTemplateRequest() {
        if (templateRequest != null) {
            templateRequest.cancelRequest();
            templateRequest = null;
        }
    }

    private void showTemplates() {
        templateAdapter = new TemplateAdapter(activity, templateList.rechargeTemplates);
        templateGrid.setAdapter(templateAdapter);
    }

    @Override
    public CharSequence getTitle() {
        return activity.getString(R.string.minetab_recharge);
    }

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
        // 3：登录页面返回
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            openPayment();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialog's result code identifies which request it was shown for.
        switch (((LoadingDialog) dialog).getResultCode()) {
        case REQUEST_FETCH_TEMPLATE:
            cancelTemplateRequest();
            break;
        }
    }

    @Override
    public void onTimeout(LoadingDialog dlg, int resultCode) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check ignores clicks whose position falls outside the loaded template list.
        if (templateList != null && position >= 0 && position < templateList.size()) {
            templateAdapter.setSelected(position);
            selectedTemplate = templateList.rechargeTemplates.get(position);
        }
    }

    @Override
    public void onResponse(Response response, int resultCode) {
        // Replies are matched by identity with the stored requests. A reply for a request that was
        // cancelled and nulled, or replaced, matches no branch.
        if (response.getHttpRequest() == templateRequest) {
            dismissLoadingDialog();
            // Result codes 1 and 2 are transport failures, the same codes the order branch turns
            // into network-error and timeout toasts. The error view appears only if there is no
            // list to keep showing.
            if (resultCode == 1) {
                if (templateList == null || templateList.size() <= 0) {
                    updateEmptyState(true, true);
                }
            } else if (resultCode == 2) {
                if (templateList == null || templateList.size() <= 0) {
                    updateEmptyState(true, true);
                }
            } else {
                Recharge_template_listResult result = (Recharge_template_listResult) response;
                if (result.requestSuccess()) {
                    // A successful but empty reply shows the no-resource text rather than the
                    // network error text.
                    if (result.size() > 0) {
                        updateEmptyState(false, false);
                        // templateList must be assigned before showTemplates, which builds the
                        // adapter from it.
                        templateList = result;
                        showTemplates();
                    } else {
                        updateEmptyState(true, false);
                    }
                } else {
                    if (templateList == null || templateList.size() <= 0) {
                        updateEmptyState(true, true);
                    }
                }
            }
        } else if (response.getHttpRequest() == orderRequest) {
            if (resultCode == 1) {
                dismissLoadingDialog();
                showToastById(R.string.network_exception_retry_later);
            } else if (resultCode == 2) {
                dismissLoadingDialog();
                showToastById(R.string.network_timeout);
            } else {
                Recharge_order_genResult result = (Recharge_order_genResult) response;
                if (result.requestSuccess() && result.rechargeOrder != null) {
                    rechargeOrder = result;
                    // Pay type 1 pays straight away with the order number. Types 2 and 101 first
                    // need a prepay call, so the loading dialog stays up until onPrepayReady or
                    // onPrepayError closes it.
                    if (orderRequest.payType == 1) {
                        dismissLoadingDialog();
                        showPayDialog(rechargeOrder.rechargeOrder.recharge_no);
                    } else if (orderRequest.payType == 2) {
                        startPay(2);
                    } else if (orderRequest.payType == 101) {
                        startPay(101);
                    }
                } else {
                    dismissLoadingDialog();
                    showToast(result.getMessage());
                }
            }
        } else if (response.getHttpRequest() == statusRequest) {
            handleOrderQuery(response, resultCode);
        }
    }

    /**
     * Shows the error view only when isempty is true and no list is loaded; otherwise the grid is
     * shown. Example: a failed reload with 6 templates already loaded takes the else branch and
     * keeps the grid.
     */
    private void updateEmptyState(boolean isempty, boolean showerror) {
        if ((templateList == null || templateList.size() <= 0) && isempty) {
            inflateEmptyView();
            // Returns without touching visibility if the stub was missing and nothing could be
            // inflated.
            if (emptyText == null || emptyView == null) {
                return;
            }
            if (showerror) {
                emptyText.setText(R.string.net_fail_tip);
            } else {
                emptyText.setText(R.string.no_resource_try_click_again);
            }
            templateGrid.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            templateGrid.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void inflateEmptyView() {
        // 显示加载失败界面
        if (emptyView == null && emptyViewStub != null) {
            emptyView = emptyViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            // Tapping the error view retries the template load through onClick.
            emptyView.setOnClickListener(this);
            // A ViewStub can be inflated only once, because it leaves the view hierarchy. Nulling
            // it stops a second attempt.
            emptyViewStub = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rechargeButton) {
            if (UserManager.getInstance().isLoggedIn()) {
                openPayment();
            } else {
                Intent intent = new Intent(activity, MatrixLoginActivity.class);
                // Request code 3 makes onHostActivityResult resume payment after login. The login
                // opened from the balance area passes no code, so it does not resume payment.
                activity.startActivityWithAnim(intent, 3, R.anim.push_left_in, R.anim.push_right_out);
            }
        } else if (v == coinsLayout) {
            // When the user is logged in, tapping the balance area does nothing.
            if (!UserManager.getInstance().isLoggedIn()) {
                // 未登录时显示登录界面
                Intent intent = new Intent(activity, MatrixLoginActivity.class);
                activity.startActivityWithAnim(intent);
            }
        } else if (v == emptyView) {
            loadTemplates(true);
        } else if (v == helpButton) {
            openHelp();
        }
    }

    private void openHelp() {
        String url = activity.getString(R.string.recharge_help_url);
        Intent intent = new Intent(activity, CommonH5Activity.class);
        // The help URL goes through H5UrlHelper.buildUrl before it is handed to CommonH5Activity
        // under the link_url extra.
        intent.putExtra("link_url", H5UrlHelper.buildUrl(url, activity));
        intent.putExtra("title", "充值帮助");
        activity.startActivityWithAnim(intent);
    }

    private void openPayment() {
        // A template must be picked before any payment UI opens.
        if (selectedTemplate == null) {
            showToastById(R.string.recharge_selet_one);
        } else if ("10360004".equals("10010036")) {
            // 华为渠道直接走华为支付
            onChannelSelected("101");
        } else {
            payDialog = new PayChannelDialog(activity, this);
            payDialog.show();

            SunflowerHelper.logEvent(activity, "recharge_click");
            SunflowerHelper.logEvent(activity, "FT06003");
        }
    }

    private final static int REQUEST_GENERATE_ORDER = 0;

    private void createOrder(int payType) {
        if (selectedTemplate != null) {
            // Each call creates a new UUID for the order. onResponse later reads payType back from
            // this request to choose the payment path.
            orderRequest = new RechargeOrderGenRequest(this, selectedTemplate.id, UuidGenerator.generate(), payType);
            orderRequest.start(activity);
            showLoadingDialog(-1, false, REQUEST_GENERATE_ORDER);
        }
    }

    private void startPay(int payType) {
        // Needs the order stored by onResponse. startPrepay gets the order id and pay type and
        // reports back through onPrepayReady or onPrepayError.
        if (rechargeOrder != null && rechargeOrder.rechargeOrder != null) {
            payHelper = new PrepayHelper();
            payHelper.startPrepay(activity, rechargeOrder.rechargeOrder.id, payType, 1, this);
        }
    }

    @Override
    public void onChannelSelected(String result) {
        // Maps channel strings to order pay types: "2" to 1, "3" to 2 and "101" to 101. Any other
        // value does nothing.
        if ("2".equals(result)) {
            // 支付宝
            createOrder(1);
            trackRecharge("recharge_confirm", 1);
        } else if ("3".equals(result)) {
            // 微信
            createOrder(2);
            trackRecharge("recharge_confirm", 2);
        } else if ("101".equals(result)) { // result = 101，代表华为渠道
            // 华为
            createOrder(101);
            trackRecharge("recharge_confirm", 101);
        }
    }

    /** 上报充值数据（支付方式和金额） */
    private void trackRecharge(String event, int payType) {
        if (selectedTemplate != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            // Pay type 1 gets the first label; every other type, 101 included, gets the second.
            params.put("type", payType == 1 ? "支付宝支付" : "微信支付");
            params.put("coins", selectedTemplate.getCoins() + "声币");
            params.put("amount", selectedTemplate.getReal_amount() + "元");

            SunflowerHelper.logEvent(activity, event, params);
        }
    }

    /**
     * Loading dialog code used while an order is being confirmed and polled.
     */
    private final static int REQUEST_RECHARGE = 1;

    private void showPayDialog(String orderSn) {
        // The same text is passed as both subject and body, for example "100声币" for a template
        // whose getCoins() is 100.
        String content = String.format("%s声币", selectedTemplate.getCoins());

        AlipayPayment payment = new AlipayPayment();
        // Only onSuccess moves on to confirmation. Cancel and error just show a toast, and pending
        // does nothing.
        payment.start(activity, content, content, orderSn, 1, rechargeOrder.rechargeOrder.id,
                new AlipayCallbackHost.AlipayCallback() {
                    @Override
                    public void onSuccess() {
                        // finishPay touches dialogs and starts requests, so the success callback
                        // hands it to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishPay(1);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        showToastById(R.string.pay_cancel);
                    }

                    @Override
                    public void onPending() {
                    }

                    @Override
                    public void onError(int errorcode, BaseResponse result) {
                        showToastById(R.string.pay_error);
                    }
                }, true);
    }

    private void launchWeixinPay(App_weixin_pry_infoResult payinfoResult) {
        if (payinfoResult != null && payinfoResult.isValid()) {
            AppWeiXinPayInfo payInfo = payinfoResult.appWeiXinPayInfo;
            WeixinPay pay = new WeixinPay();
            // A result of 0 leads to the install prompt and 1 to the wait dialog. Any other value
            // does nothing.
            int result = pay.pay(activity, payInfo.app_id, payInfo.partner_id, payInfo.prepay_id, payInfo.nonce,
                    payInfo.timestamp, payInfo.package_string, payInfo.signature);
            if (result == 0) {
                // 提示安装微信
                PayOrderPlatformFragment.showWeixinInstallDialog(activity, activity.getString(R.string.share_weixin_uninstall));
            } else if (result == 1) {
                // The wait dialog lets the user confirm by hand if no result broadcast arrives.
                // Both its confirm button and the success broadcast end in finishPay(2).
                showPayWaitDialog(2);
            }
        }
    }

    /**
     * Shared end of every successful payment path: closes the channel dialog, then starts
     * confirming the order on the server.
     */
    private void finishPay(int payType) {
        // 关闭支付选择面板
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }

        // 开始确认订单状态
        queryOrderStatus(payType);
    }

    private void queryOrderStatus(int payType) {
        this.payType = payType;
        // Requires rechargeOrder to be set. The order number and pay type identify which payment
        // the server should confirm.
        statusRequest = new PayOrderQryMessageRequest(this, rechargeOrder.rechargeOrder.recharge_no, payType, 1);
        statusRequest.start(activity);
        showLoadingDialog(-1, false, REQUEST_RECHARGE);
    }

    private void handleOrderQuery(Response response, int resultCode) {
        // Network error, timeout and an unsuccessful reply all lead to the same retry dialog, with
        // orderFailed set to true.
        if (resultCode == 1) { // 网络异常
            dismissLoadingDialog();
            showQueryFailed(true);
        } else if (resultCode == 2) { // 访问超时
            dismissLoadingDialog();
            showQueryFailed(true);
        } else { // 查询订单状态成功，轮询订单的状态
            BaseResponse result = (BaseResponse) response;
            if (result.requestSuccess()) {
                // A successful confirm reply only starts polling. The loading dialog stays up
                // until the poller reports back.
                startQuery();
            } else {
                dismissLoadingDialog();
                showQueryFailed(true);
            }
        }
    }

    /**
     * When orderFailed is true, confirming retries the confirm request with the stored payType;
     * when false, it restarts polling only. Cancelling does nothing, so the order stays
     * unconfirmed on this screen.
     */
    private void showQueryFailed(final boolean orderFailed) {
        ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.query_orderstatus_failed_tips), null, false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                if (orderFailed) { // 确认订单失败，则重新确认订单状态
                    queryOrderStatus(payType);
                } else { // 确认订单成功，但状态轮询失败，则重新开启轮询
                    startQuery();
                    showLoadingDialog(-1, false, REQUEST_RECHARGE);
                }
            }

            @Override
            public void onCancelled() {
            }
        });
        dialog.show();
    }

    private void startQuery() {
        // 开始轮询订单状态
        if (rechargeOrder != null) {
            // Stops any earlier poller first, so only one runs at a time and its late callbacks
            // fail the queryHelper identity check.
            stopQuery();

            queryHelper = new RechargeOrderQuery();
            queryHelper.rechargeOrderId = rechargeOrder.rechargeOrder.id;
            queryHelper.start(activity, this);
        }
    }

    private void stopQuery() {
        if (queryHelper != null) {
            queryHelper.stop();
            queryHelper = null;
        }
    }

    /** 显示微信支付后等待支付结果对话框 */
    private void showPayWaitDialog(final int payType) {
        // Confirming with the first button goes to finishPay for the given pay type.
        payWaitDialog = new ConfirmDialog(activity, "系统正在耐心等待您的支付结果...", null, "已完成支付", "未完成", false);
        payWaitDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                finishPay(payType);
            }

            @Override
            public void onCancelled() {
                // 取消，等待接收微信回调
            }
        });
        payWaitDialog.show();
    }

    private void dismissPayWaitDialog() {
        if (payWaitDialog != null) {
            payWaitDialog.dismiss();
            payWaitDialog = null;
        }
    }

    @Override
    public void onSuccess(PollingTask listener) {
        // onSuccess and onFailed both end polling and offer a polling retry. Only onFinished is
        // treated as a completed recharge.
        if (listener == queryHelper) {
            dismissLoadingDialog();
            stopQuery();
            showQueryFailed(false);
        }
    }

    @Override
    public void onFailed(BaseResponse response, PollingTask listener) {
        if (listener == queryHelper) {
            dismissLoadingDialog();
            stopQuery();
            showQueryFailed(false);
        }
    }

    @Override
    public void onFinished(BaseResponse response, PollingTask listener) {
        if (listener == queryHelper) {
            // payType here is the value queryOrderStatus stored for this order.
            trackRecharge("recharge_success", payType);

            dismissLoadingDialog();
            stopQuery();

            // 充值后，延迟更新coins
            UserInfo userInfo = UserManager.getInstance().userInfo;
            if (userInfo != null) {
                // 充值前若后台coins为负数，为防止出现负值，将其coins置为0
                if (userInfo.coins < 0) {
                    userInfo.coins = 0;
                } else {
                    // Example: cached coins 30 plus a template whose coins field parses to 100
                    // gives 130, while cached coins of -5 become 0, not 95.
                    userInfo.coins += NumberParser.parseInt(selectedTemplate.coins);
                }
                refreshBalance();
            }

            // 充值成功后，返回成功结果并关闭页面
            if (fromResult) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            // Runs even when the activity was just finished in the result flow.
            uiHandler.sendEmptyMessageDelayed(1510, 1000);
        }
    }

    @Override
    public void onStepCompleted(int step, int total, PollingTask listener) {
    }

    @Override
    public void onDelayChanged(int step, long delay, PollingTask listener) {
    }

    private class RechargeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The three pay result actions close the wait dialog. Only success goes on to
            // finishPay(2); error and cancel end with a toast.
            if (intent != null) {
                String action = intent.getAction();
                if ("recharge_wxpay0".equals(action)) {
                    dismissPayWaitDialog();
                    finishPay(2);
                } else if ("recharge_wxpay-1".equals(action)) {
                    dismissPayWaitDialog();
                    showToastById(R.string.pay_error);
                } else if ("recharge_wxpay-2".equals(action)) {
                    dismissPayWaitDialog();
                    showToastById(R.string.pay_cancel);
                } else if ("reqcoins_success".equals(action)) {
                    // Redraws the balance from the current UserManager data.
                    refreshBalance();
                }
            }

        }
    }

    @Override
    public void onPrepayReady(BaseResponse response) {
        // Closes the loading dialog that has been up since the order request.
        dismissLoadingDialog();

        if (response instanceof App_weixin_pry_infoResult) { // 微信支付需要启动客户端
            launchWeixinPay((App_weixin_pry_infoResult) response);
        } else if (response instanceof PayOrderPrepaymentRequest.PayOrderPrepaymentResult) {

            // 走华为SDK拉起支付
            PayOrderPrepaymentRequest.PayOrderPrepaymentResult result = (PayOrderPrepaymentRequest.PayOrderPrepaymentResult) response;
            // The success callback confirms the order as pay type 101, while a failure only shows
            // a toast.
            HuaweiPay.pay(rechargeOrder.rechargeOrder.recharge_no, "声音工坊", "声币充值", rechargeOrder.rechargeOrder.getPayAmount(), result.callbackUrl, new HuaweiPay.PayCallback() {

                @Override
                public void onSuccess() {
                    queryOrderStatus(101);
                }

                @Override
                public void onFailure(String msg) {
                    showToastById(R.string.pay_error);
                }

            });
        }
    }

    @Override
    public void onPrepayError(int requestCode, String retMessage, BaseResponse response, String errorMessage) {
        // Any prepay failure ends the flow here, and the toast shows the errorMessage argument.
        dismissLoadingDialog();
        showToast(errorMessage);
    }
}

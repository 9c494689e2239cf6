/*
 * Shows the payment methods for one order, picks a default, and runs whichever method the user
 * selects. Coin payment is confirmed directly with the server. WeChat and Huawei first go through
 * PrepayHelper and then their SDKs, and Alipay runs through AlipayPayment. A third-party payment
 * is then verified by a query request followed by PayOrderQuery polling. Once a payment is
 * confirmed, the fragment registers the work and any background music with the server, copies the
 * audio into the works directory, and reports to PayPlatformListener. A separate chain encodes the
 * audio, uploads it and the background music to object storage, then calls doPay. onResponse and
 * the poll callbacks tell results apart by the identity of the request or poller fields, and the
 * loading dialog's result code (1 or 2) decides which request a cancel stops.
 */
package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.audio.AudioTask;
import com.iflytek.audio.Mp3EncodeTask;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.Md5Util;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.OfflineQryParm;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.weixin.WeixinPay;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.UploadAudioDialog;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.OssUploader;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.AlipayCallbackHost;
import com.iflytek.uvoice.helper.pay.AlipayPayment;
import com.iflytek.uvoice.helper.pay.HuaweiPay;
import com.iflytek.uvoice.helper.pay.PayOrderQuery;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.helper.pay.PrepayHelper;
import com.iflytek.uvoice.http.recharge.DelayPayOrderDetailRequest;
import com.iflytek.uvoice.http.recharge.PayOrderCoinsConfirmRequest;
import com.iflytek.uvoice.http.recharge.PayOrderPrepaymentRequest;
import com.iflytek.uvoice.http.recharge.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.request.BgMusicUploadRequest;
import com.iflytek.uvoice.http.request.OfflineWorkUploadRequest;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.MatrixRechargeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives four kinds of callbacks: encoder progress and results (AudioTaskListener), HTTP
 * responses (RequestListener), outcomes of the order poller (PollingTask.Listener), and prepay
 * outcomes (PrepayCallback). Every one of them feeds back into the same order and synthesis state
 * held in the fields below.
 */
public class PayOrderPlatformFragment extends BaseFragment implements
        AudioTask.AudioTaskListener, RequestListener, PollingTask.Listener, PrepayHelper.PrepayCallback {

    private PayPlatformListener payListener;

    /**
     * One of two possible order sources. getCurrentPayOrder, isBalanceInsufficient and
     * launchHuaweiPay check this one first and fall back to payOrderDetail. Only this source can
     * mark a free trial through free(), and only this one is used by saveWorkToLocal.
     */
    private Pay_order_genResult payOrderResult;
    private DelayPayOrderDetailRequest.DelayPayOrderDetailResult payOrderDetail;// 延迟生成订单结果

    private LinearLayout platformContainer;

    /**
     * Filled once per view creation in onViewCreated, with the coin row always first.
     * refreshPlatforms rebuilds the row views from this list without changing it.
     */
    private ArrayList<PayAmountDetail> platformItems;

    /**
     * Platform code of the selected row: "1" coins, "2" Alipay, "3" WeChat, "101" Huawei. The same
     * code is set as the tag of each row's selection marker, so findViewWithTag(selectedPlatform)
     * finds the marker to highlight or clear.
     */
    private String selectedPlatform;

    private Label speakerLabel;
    private Speaker_price_listResult priceList;
    private String workId; //作品id

    private AdvancedParams advancedParams;
    private SynthInfo synthInfo;

    private BgMusic bgMusic;

    private PayOrderCoinsConfirmRequest payOrderRequest; //盛币支付请求
    private PrepayHelper thirdPayRequest; //第三方支付请求
    private PayOrderQryMessageRequest orderQueryRequest; //支付结果查询请求

    private WxPayReceiver wxReceiver;

    private Mp3EncodeTask pendingRequest;

    /**
     * Query method last passed to startPayQuery (1 Alipay, 2 WeChat, 101 Huawei). It is kept so
     * the query-failed dialog can retry with the same method.
     */
    private int payType; //支付结果查询使用的支付方式
    private PayOrderQuery orderPoller;//定时订单查询

    /**
     * Shown by showPaymentConfirmDialog after the WeChat app is launched. WxPayReceiver closes it
     * when any of the three result broadcasts arrives.
     */
    private ConfirmDialog waitingDialog; //微信支付-系统耐心等待弹窗

    private UploadAudioDialog synthProgressDialog; //离线合成进度弹窗
    private OssUploader offlineSynthTask; //离线上传任务

    /**
     * These three values split the synthesis dialog's 0–100 scale into bands: encoding fills 0–30,
     * the work upload fills 30–70, and the background music upload fills 70–100.
     */
    private int synthStartProgress = 30;
    private int synthMidProgress = 70;
    private int synthEndProgress = 100;

    public boolean paying = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every value is optional. Later code assumes at least one order source is present and,
        // for the free-trial path, that synthInfo is set.
        Bundle bundle = getArguments();
        if (bundle != null) {
            payOrderResult = (Pay_order_genResult) bundle.getSerializable("payorder_result");
            payOrderDetail = (DelayPayOrderDetailRequest.DelayPayOrderDetailResult) bundle.getSerializable("payorder_detail");
            speakerLabel = (Label) bundle.getSerializable("speakerlabel");
            priceList = (Speaker_price_listResult) bundle.getSerializable("price");
            synthInfo = (SynthInfo) bundle.getSerializable("synthinfo");
            workId = bundle.getString("workid");

            advancedParams = (AdvancedParams) bundle.getSerializable("advanced_setup_params");

            bgMusic = (BgMusic) bundle.getSerializable("bgmusic");
        }

        // Registered here and removed in onDestroy. Because the receiver stays active while the
        // fragment is paused, it still catches the result broadcast sent while the WeChat app is
        // in front.
        registerWxReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置微信支付结果广播的action
        WeixinPay.successAction = "consume_wxpay0";
        WeixinPay.errorAction = "consume_wxpay-1";
        WeixinPay.cancelAction = "consume_wxpay-2";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Must be called before the view is created, because refreshPlatforms calls onPlatformSelected
     * without a null check.
     */
    public void setPayListener(PayPlatformListener payListener) {
        this.payListener = payListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payorder_platform_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        platformContainer = (LinearLayout) view.findViewById(R.id.payplatform_container);

        // A new list on each view creation, so rows are not duplicated when the view is rebuilt.
        platformItems = new ArrayList<>();

        //添加盛币支付
        platformItems.add(new PayAmountDetail("1", getString(R.string.pay_shengbi),
                R.drawable.shengbi_pay, payOrderResult != null ? payOrderResult.getShengbiDiscount() : null));

        // Third-party rows are added only when there is something to pay: a delayed order detail
        // exists, or the generated order is not a free trial. A free trial therefore lists only
        // the coin row.
        if (payOrderDetail != null || (payOrderResult != null && !payOrderResult.free())) {
            if ("10360004".equals("10010036")) {
                //华为渠道 添加华为支付
                platformItems.add(new PayAmountDetail("101", getString(R.string.pay_huawei),
                        R.drawable.pay_order_huawei, payOrderResult != null ? payOrderResult.getDiscount(101) : null));
            } else {
                //添加微信支付
                if (isWxPaySupported(hostActivity)) {
                    platformItems.add(new PayAmountDetail("3", getString(R.string.pay_weixin),
                            R.drawable.ic_pay_order_wexin, payOrderResult != null ? payOrderResult.getWxDiscount() : null));
                }

                //添加支付宝支付
                platformItems.add(new PayAmountDetail("2", getString(R.string.pay_alipay),
                        R.drawable.ic_pay_order_alipay, payOrderResult != null ? payOrderResult.getAlipayDiscount() : null));
            }
        }

        refreshPlatforms();
    }

    public static boolean isWxPaySupported(Context context) {
        // Only the exact value "2" enables WeChat Pay; any other string disables it.
        return context.getString(R.string.support_wx_pay).equals("2");
    }

    private void refreshPlatforms() {
        // Old rows are removed first so that a refresh after a recharge replaces the rows instead
        // of appending a second set.
        platformContainer.removeAllViews();
        for (PayAmountDetail payPlatform : platformItems) {
            platformContainer.addView(createPlatformItem(payPlatform, platformContainer));
        }

        // Default choice: with too few coins the first available third-party method is chosen
        // (WeChat if supported, otherwise Alipay); with enough coins, coin payment is chosen.
        if (isBalanceInsufficient()) {
            //盛币不足默认选中其他支付
            if ("10360004".equals("10010036")) {
                //华为渠道
                selectedPlatform = "101";
            } else if (isWxPaySupported(hostActivity)) {
                selectedPlatform = "3";
            } else {
                selectedPlatform = "2";
            }
        } else {
            //盛币余额足够默认选中盛币支付
            selectedPlatform = "1";
        }

        // A free trial overrides the default with coins and posts doPay. The posted runnable runs
        // after this method has highlighted the row and notified the listener, so the free
        // "payment" completes right after layout.
        if (payOrderResult != null && payOrderResult.free()) {
            //免费尝试，则盛币支付选中
            selectedPlatform = "1";
            //界面布局完成后直接支付
            platformContainer.post(new Runnable() {
                @Override
                public void run() {
                    doPay();
                }
            });
        }

        // Assumes a row exists for the chosen code. For example, a default of "3" relies on the
        // WeChat row having been added in onViewCreated.
        ImageView imageView = (ImageView) platformContainer.findViewWithTag(this.selectedPlatform);
        imageView.setImageResource(R.drawable.pay_platform_sel);
        // The listener learns the default here; later changes reach it from the row click handler.
        payListener.onPlatformSelected(this.selectedPlatform);
    }

    /**
     * Builds one row. orderNo is the platform code, sourceType the icon drawable, orderName the
     * label, and discount an optional offer whose desc_info is shown as a hint.
     */
    private View createPlatformItem(final PayAmountDetail orderPlatform, View parentView) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.payorder_platform_item_small, (ViewGroup) parentView, false);

        final ImageView iv = (ImageView) view.findViewById(android.support.v4.R.id.icon);
        TextView tv = (TextView) view.findViewById(R.id.name);

        final ImageView imgView = (ImageView) view.findViewById(R.id.selectedimg);
        final View rechargeBtn = view.findViewById(R.id.rechargebtn);
        final View preferentialLayout = view.findViewById(R.id.preferential_layout);
        final TextView preferentialText = (TextView) view.findViewById(R.id.preferential);
        TextView rechargeTips = (TextView) view.findViewById(R.id.rechargetips);
        TextView shengBiBalance = (TextView) view.findViewById(R.id.shengbibalance);
        View line = view.findViewById(R.id.line);
        // The Alipay row is drawn without its divider line.
        if ("2".equals(orderPlatform.orderNo)) {
            line.setVisibility(View.GONE);
        }

        // The tag ties this marker to the platform code; refreshPlatforms and the click handler
        // look markers up by it.
        imgView.setTag(orderPlatform.orderNo);

        iv.setImageResource(orderPlatform.sourceType);
        tv.setText(orderPlatform.orderName);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the row that is already selected does nothing. Otherwise the old
                // marker is cleared, the selection moves to this row, and the listener is told the
                // new code.
                if (!TextUtils.equals(selectedPlatform, orderPlatform.orderNo)) {
                    //重置前一次选中
                    ImageView ivTemp = (ImageView) platformContainer.findViewWithTag(selectedPlatform);
                    ivTemp.setImageResource(R.drawable.pay_platform_unsel);

                    selectedPlatform = orderPlatform.orderNo;

                    //设置本次选中
                    ImageView currentView = (ImageView) platformContainer.findViewWithTag(orderPlatform.orderNo);
                    currentView.setImageResource(R.drawable.pay_platform_sel);

                    payListener.onPlatformSelected(selectedPlatform);
                }
            }
        });

        if ("1".equals(orderPlatform.orderNo)) {
            // The coin row has two layouts. With too few coins it shows a recharge prompt instead
            // of a selection marker; with enough coins it shows the balance and any discount.
            if (isBalanceInsufficient()) {
                //盛币不足，提示用户充值
                rechargeBtn.setVisibility(View.VISIBLE);
                rechargeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (payListener != null) {
                            //跳转充值页面
                            Intent intent = new Intent(hostActivity, MatrixRechargeActivity.class);
                            intent.putExtra("forconsumption", true);
                            // Request code 0 is what onActivityResult checks. When the recharge
                            // screen returns RESULT_OK, refreshPlatforms re-evaluates the balance
                            // and the default selection.
                            startActivityForResultWithAnim(intent, 0, R.anim.push_left_in, R.anim.push_right_out);
                            SunflowerHelper.logEvent(hostActivity, "pay_recharge");
                            SunflowerHelper.logEvent(getContext(), "2101001_09");
                        }
                    }
                });
                rechargeTips.setVisibility(View.VISIBLE);
                imgView.setVisibility(View.GONE);
                preferentialLayout.setVisibility(View.GONE);

                //盛币不足时整个item不响应选中
                view.setOnClickListener(null);
            } else {
                //盛币够本次支付,显示用户余额
                final UserManager userManager = UserManager.getInstance();
                // The balance line is shown only for a logged-in user with loaded user info; a
                // coins value of -1 hides it.
                if (userManager.isLoggedIn()
                        && userManager.userInfo != null
                        && userManager.userInfo.coins != -1) {
                    //显示余额
                    String balance = String.format("余额 %s声币", userManager.getCoins());
                    shengBiBalance.setText(balance);
                    shengBiBalance.setVisibility(View.VISIBLE);
                }

                //隐藏支付不足提示充值按钮
                rechargeBtn.setVisibility(View.GONE);
                rechargeBtn.setOnClickListener(null);
                rechargeTips.setVisibility(View.GONE);

                //显示选中按钮
                imgView.setVisibility(View.VISIBLE);

                //设置优惠提示
                if (orderPlatform.discount == null || !StringUtil.isNotBlank(orderPlatform.discount.desc_info)) {
                    preferentialLayout.setVisibility(View.GONE);
                } else {
                    preferentialLayout.setVisibility(View.VISIBLE);
                    preferentialText.setText(orderPlatform.discount.desc_info);
                }
            }
        } else {
            //隐藏支付不足提示充值按钮
            rechargeBtn.setVisibility(View.GONE);
            rechargeBtn.setOnClickListener(null);
            rechargeTips.setVisibility(View.GONE);

            //显示选中按钮
            imgView.setVisibility(View.VISIBLE);

            //设置优惠提示
            if (orderPlatform.discount == null || !StringUtil.isNotBlank(orderPlatform.discount.desc_info)) {
                preferentialLayout.setVisibility(View.GONE);
            } else {
                preferentialLayout.setVisibility(View.VISIBLE);
                preferentialText.setText(orderPlatform.discount.desc_info);
            }
        }

        // During a free trial every row except coins is greyed out. Only the Alipay and WeChat
        // icons are swapped for unselected versions; any other row keeps its icon and only its
        // label colour changes.
        if (payOrderResult != null && payOrderResult.free() && !"1".equals(orderPlatform.orderNo)) {
            //免费尝试时，禁用除盛币支付外的其他支付方式
            if ("2".equals(orderPlatform.orderNo)) {
                iv.setImageResource(R.drawable.pay_order_alipay_unsel);
            } else if ("3".equals(orderPlatform.orderNo)) {
                iv.setImageResource(R.drawable.pay_order_wexin_unsel);
            }

            tv.setTextColor(getContext().getResources().getColor(R.color.sgray));
            imgView.setVisibility(View.GONE);
        } else {
            iv.setImageResource(orderPlatform.sourceType);
            tv.setTextColor(getContext().getResources().getColor(R.color.dark_gray));
            imgView.setVisibility(View.VISIBLE);
        }

        //盛币余额不足时隐藏盛币支付的选中按钮
        if ("1".equals(orderPlatform.orderNo) && isBalanceInsufficient()) {
            imgView.setVisibility(View.GONE);
        } else {
            imgView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Returns true only when the coin price is known and higher than the user's coins.
     */
    private boolean isBalanceInsufficient() {
        if (UserManager.getInstance().userInfo != null) {
            int coins = UserManager.getInstance().userInfo.coins;
            PayDiscount payDiscount = null;
            // The price comes from payOrderResult's coin discount. Otherwise it is the first entry
            // in the delayed order's discount list with discount_source 3.
            if (payOrderResult != null) {
                payDiscount = payOrderResult.getShengbiDiscount();
            } else if (payOrderDetail != null) {
                for (PayDiscount pd : payOrderDetail.payDiscounts) {
                    if (pd.discount_source == 3) {
                        payDiscount = pd;
                        break;
                    }
                }
            }
            // Equal amounts count as enough. For example, a pay_amount of "120" against 100 coins
            // gives true, and against 120 coins gives false.
            return payDiscount != null && NumberParser.parseInt(payDiscount.pay_amount) > coins;
        }

        // Without user info the balance counts as sufficient, so coins stay the default choice.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWxReceiver();
    }

    private void registerWxReceiver() {
        // The null check stops a second registration; unregisterWxReceiver clears the field so a
        // later registration can happen again.
        if (wxReceiver == null) {
            wxReceiver = new WxPayReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("consume_wxpay0");
            intentFilter.addAction("consume_wxpay-1");
            intentFilter.addAction("consume_wxpay-2");

            LocalBroadcastManager.getInstance(hostActivity).registerReceiver(wxReceiver, intentFilter);
        }
    }

    private void unregisterWxReceiver() {
        if (wxReceiver != null) {
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(wxReceiver);
            wxReceiver = null;
        }
    }

    /**
     * Turns the three WeChat result broadcasts into UI actions. Each one first closes the "waiting
     * for payment" dialog.
     */
    private class WxPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //接收微信支付结果广播
            if (intent != null) {
                String action = intent.getAction();
                if ("consume_wxpay0".equals(action)) {
                    dismissWaitingDialog();
                    // A success broadcast is not taken as final. It starts the server-side query
                    // with method 2, which then leads to polling.
                    startPayQuery(2);
                } else if ("consume_wxpay-1".equals(action)) {
                    dismissWaitingDialog();
                    showToastResId(R.string.pay_error);
                    // SDK errors and user cancellations are reported with no request name or code
                    // and type "2".
                    reportPayStat("", "", "2", "微信SDK返回支付错误");
                } else if ("consume_wxpay-2".equals(action)) { //取消交易
                    dismissWaitingDialog();
                    showToastResId(R.string.pay_cancel);
                    reportPayStat("", "", "2", "用户取消支付");
                }
            }

        }
    }

    /**
     * Public entry for the host to run the payment with the current selection; it only forwards to
     * doPay.
     */
    public void tryLazyLoad() {
        doPay();
    }

    private void doPay() {
        // With no selection nothing happens; unknown codes fall through to the default case.
        if (selectedPlatform != null) {
            switch (selectedPlatform) {
                case "1": //盛币支付
                    // A free trial sends no payment request. The work is saved only when the
                    // cached audio file exists, and the listener is told the payment succeeded and
                    // was free either way.
                    if (payOrderResult != null && payOrderResult.free()) {
                        SunflowerHelper.logEvent(hostActivity, "1000003_08", buildStatMap());

                        //马上保存作品
                        if (synthInfo.cacheOutPutPath != null && new File(synthInfo.cacheOutPutPath).exists()) {
                            uploadWork();
                            //上传背景音乐
                            uploadBgMusic();
                            //保存作品到本地
                            saveWorkToLocal();
                        }

                        //免费尝试，直接标注支付完成
                        if (payListener != null) {
                            // The works id comes from the generated order, since a free trial only
                            // exists for payOrderResult.
                            payListener.onPayFinished(payOrderResult.payOrder.works_id, true, true);
                        }
                    } else {
                        startShengbiPay();
                    }
                    break;
                case "2": //支付宝支付
                    startAlipay();
                    break;
                case "3": //微信
                    startThirdPay(2);
                    break;
                case "101": //华为
                    startThirdPay(101);
                    break;
                default:
                    break;
            }
        }
    }

    private HashMap<String, String> buildStatMap() {
        HashMap<String, String> stat = new HashMap<>();
        if (hostActivity != null) {
            // The cast requires the host activity to be MatrixPayOrderActivity; any other host
            // throws here.
            MatrixPayOrderActivity orderActivity = (MatrixPayOrderActivity) hostActivity;
            //支付方式 1：盛币支付，2：微信支付，3：支付宝支付，101华为支付
            stat.put("pa_ty", getPayTypeCode());
            stat.put("au_c_id", orderActivity.sampleId);
            stat.put("au_c_n", orderActivity.sampleName);
            if (orderActivity.tag != null) {
                stat.put("au_tp_n", orderActivity.tag.getTagName());
            }
            stat.put("has_pre_login", orderActivity.preLogin);
            // Speaker statistics come from the first speaker of the order, and only when the list
            // is not empty.
            if (payOrderResult != null && payOrderResult.payOrderSpeakers != null && payOrderResult.speakersSize() > 0) {
                PayOrderSpeaker speaker = payOrderResult.getSpeaker(0);
                stat.put("sp_id", speaker.speaker_id);
                stat.put("sp_n", speaker.speaker_name);
            }
            stat.put("sour", String.valueOf(orderActivity.fromType));

            if (advancedParams != null) {
                //是否渐变
                stat.put("is_gradient", advancedParams.isBgmusicAlpha ? "1" : "0");
                //文本是否循环
                stat.put("tts_is_loop", advancedParams.isTextLoop ? "1" : "0");
                //背景音乐音量
                stat.put("bg_volume", String.valueOf(advancedParams.bgmusicVolume));
                //文本间隔
                stat.put("tts_space", String.valueOf(advancedParams.ttsDevideDur / 1000L));
            }
        }
        return stat;
    }

    /**
     * @return 1：盛币支付，2：微信支付，3：支付宝支付，101华为支付，0未选择
     */
    private String getPayTypeCode() {
        // The statistics codes differ from the platform codes for Alipay and WeChat: a selection
        // of "2" reports "3" and "3" reports "2". Coins and Huawei keep their codes, and no
        // selection reports "0".
        if (selectedPlatform != null) {
            switch (selectedPlatform) {
                case "1": // 盛币
                    return "1";
                case "2": // 支付宝
                    return "3";
                case "3": // 微信
                    return "2";
                case "101": // 华为
                    return "101";
            }
        }
        return "0";
    }

    private void startShengbiPay() {
        //直接盛币支付
        PayOrder payOrder = getCurrentPayOrder();
        // Without an order this does nothing and shows no dialog.
        if (payOrder != null) {
            payOrderRequest = new PayOrderCoinsConfirmRequest(this, payOrder.id);
            payOrderRequest.start(hostActivity);

            // Result code 2 makes a cancel of this dialog go through onCancel to
            // cancelShengbiRequest.
            showLoadingDialog(false, -1, 2);
        }
    }

    private void cancelShengbiRequest() {
        if (payOrderRequest != null) {
            payOrderRequest.cancelRequest();
            // Clearing the field means a late response no longer matches payOrderRequest in
            // onResponse and is dropped.
            payOrderRequest = null;
        }
    }

    private void onShengbiConfirmResponse(Response result, int type) {
        // Types 1 and 2 are transport failures and both show the same retry message. Any other
        // type carries a parsed result.
        if (type == 1) {
            dismissLoadingDialog();
            String msg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
            showToast(msg);
            reportPayStat("pay_order_coins_confirm", "", "2", msg);
        } else if (type == 2) {
            dismissLoadingDialog();
            String msg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
            showToast(msg);
            reportPayStat("pay_order_coins_confirm", "", "2", msg);
        } else {
            Pay_order_coins_confirmResult statusResult = (Pay_order_coins_confirmResult) result;
            if (statusResult.requestSuccess()) {
                // Payment counts as done only when the request succeeded and the returned order
                // reports paySuccess. Any other case shows and reports the server message with
                // type "1".
                if (statusResult.payOrder != null && statusResult.payOrder.paySuccess()) {
                    //马上保存作品
                    uploadWork();
                    //上传背景音乐
                    uploadBgMusic();

                    dismissLoadingDialog();
                    SunflowerHelper.logEvent(hostActivity, "1000003_08", buildStatMap());

                    //支付成功刷新用户盛币余额
                    UVoiceService.startRequestUserExtInfo(hostActivity);

                    //保存作品到本地
                    saveWorkToLocal();

                    if (payListener != null) {
                        // isFree is false because this path is only reached for orders that are
                        // not free.
                        payListener.onPayFinished(statusResult.payOrder.works_id, true, false);
                    }
                } else {
                    dismissLoadingDialog();
                    showToast(statusResult.getMessage());
                    reportPayStat("pay_order_coins_confirm", statusResult.status, "1", statusResult.getMessage());
                }
            } else {
                dismissLoadingDialog();
                showToast(statusResult.getMessage());
                reportPayStat("pay_order_coins_confirm", statusResult.status, "1", statusResult.getMessage());
            }
        }
    }

    private void reportPayStat(String reqName, String resCode, String resCodeType, String resCodeDesc) {
        // Throughout this class, resCodeType "1" goes with a server status code and "2" with a
        // client-side cause and an empty code. The pay type is added from the current selection.
        HashMap<String, String> stat = new HashMap<>();
        stat.put("req_name", reqName); //请求接口名称
        stat.put("pa_ty", getPayTypeCode()); //支付方式1：盛币支付，2：微信支付，3支付宝支付，101华为支付
        SunflowerHelper.reportError(hostActivity, "1000003_09", resCode, resCodeType, resCodeDesc, stat);
    }

    private void startThirdPay(int payChannel) {
        //第三方预支付请求
        PayOrder payOrder = getCurrentPayOrder();
        // payChannel is 2 for WeChat and 101 for Huawei. The helper reports back through
        // onPrepayReady or onPrepayError.
        if (payOrder != null) {
            thirdPayRequest = new PrepayHelper();
            thirdPayRequest.startPrepay(hostActivity, payOrder.id, payChannel, 2, this);
            // Result code 1 makes a cancel of this dialog go through onCancel to
            // cancelThirdPayRequest.
            showLoadingDialog(false, -1, 1);
        }
    }

    private void cancelThirdPayRequest() {
        // The helper reference is kept after cancelling, so this can be called again safely, as
        // onPrepayReady does.
        if (thirdPayRequest != null) {
            thirdPayRequest.cancelPrepay();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 (the recharge screen) with RESULT_OK triggers a refresh.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            //刷新支付方式
            refreshPlatforms();
        }
    }

    private PayOrder getCurrentPayOrder() {
        // The generated order takes priority over the delayed order detail. The result is null
        // when neither is set; startShengbiPay, startThirdPay and startOrderPoll then do nothing.
        if (payOrderResult != null) {
            return payOrderResult.payOrder;
        }

        if (payOrderDetail != null) {
            return payOrderDetail.payOrder;
        }

        return null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The result code was chosen when the dialog was shown: 1 for the prepay, query and
        // polling dialogs, and 2 for the coin confirmation.
        int type = ((LoadingDialog) dialog).getResultCode();
        switch (type) {
            case 1:
                cancelThirdPayRequest();
                break;
            case 2:
                cancelShengbiRequest();
            default:
                break;
        }
    }

    @Override
    public void onResponse(Response result, int type) {
        // Responses are routed by the identity of the request object. A response from a request
        // that has been replaced or cancelled matches no field and is ignored.
        if (result.getHttpRequest() == payOrderRequest) {
            onShengbiConfirmResponse(result, type);
        } else if (result.getHttpRequest() == orderQueryRequest) {
            onQueryResponse(result, type);
        } else if (result.getHttpRequest() == workSaveRequest) {
            onWorkSaved((BaseResponse) result, type);
        }
    }

    @Override
    public void onPrepayError(int step, String reqName, BaseResponse response, String message) {
        dismissLoadingDialog();
        showToast(message);
        // Step 0 carries a server response, whose status is reported as type "1". Later steps are
        // reported with no code as type "2".
        if (step == 0) {
            reportPayStat(reqName, response.status, "1", message);
        } else {
            reportPayStat(reqName, "", "2", message);
        }
    }

    @Override
    public void onPrepayReady(BaseResponse response) {
        dismissLoadingDialog();

        // Prepay is finished, so the helper is stopped before the payment SDK takes over.
        cancelThirdPayRequest();

        // WeChat prepay info goes to the WeChat SDK; any other response is treated as a Huawei
        // prepayment result.
        if (response instanceof App_weixin_pry_infoResult) {
            launchWeixinPay((App_weixin_pry_infoResult) response);
        } else {
            launchHuaweiPay((PayOrderPrepaymentRequest.PayOrderPrepaymentResult) response);
        }
    }

    private void launchHuaweiPay(PayOrderPrepaymentRequest.PayOrderPrepaymentResult prepayResult) {
        PayOrder payOrder = null;
        PayDiscount payDiscount = null;
        // Order and discount come from the same source getCurrentPayOrder uses. For a delayed
        // order the last discount with source 101 wins, because the loop does not break.
        if (payOrderResult != null) {
            payOrder = payOrderResult.payOrder;
            payDiscount = payOrderResult.getDiscount(101);
        } else if (payOrderDetail != null) {
            payOrder = payOrderDetail.payOrder;
            for (PayDiscount pd : payOrderDetail.payDiscounts) {
                if (pd.discount_source == 101) {
                    payDiscount = pd;
                }
            }
        }

        // The amount charged is the Huawei discount's pay amount, and the callback URL comes from
        // the prepayment result.
        HuaweiPay.pay(payOrder.order_no, payOrder.order_name, payOrder.order_name,
                payDiscount.getPay_amount(),
                prepayResult.callbackUrl, new HuaweiPay.PayCallback() {
                    @Override
                    public void onSuccess() {
                        // Success starts the server query with method 101; a failure only shows a
                        // toast and sends no report.
                        startPayQuery(101);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        showToastResId(R.string.pay_error);
                    }
                });
    }

    private void launchWeixinPay(App_weixin_pry_infoResult infoResult) {
        // Returns silently when the host is gone or the prepay info is missing or invalid.
        if (hostActivity == null || infoResult == null || !infoResult.isValid()) {
            return;
        }

        AppWeiXinPayInfo wxInfo = infoResult.appWeiXinPayInfo;

        WeixinPay weixin = new WeixinPay();
        int result = weixin.pay(hostActivity, wxInfo.app_id,
                wxInfo.partner_id, wxInfo.prepay_id, wxInfo.nonce,
                wxInfo.timestamp, wxInfo.package_string, wxInfo.signature);

        // pay() returns 0 when WeChat is not installed, which prompts an install dialog. It
        // returns 1 when the app was launched, which shows the waiting dialog. Other values show
        // nothing. The real outcome arrives later through WxPayReceiver.
        if (result == 0) {
            showWeixinInstallDialog(hostActivity, hostActivity.getString(R.string.share_weixin_uninstall));

            reportPayStat("", "", "2", "未安装微信");
        } else if (result == 1) {
            //弹窗通知用户勿重复支付
            showPaymentConfirmDialog(2);
        }
    }

    /**
     * Static, so other screens can show the same prompt. Confirming opens the WeChat website in a
     * browser; if no app can open it, the exception is printed and the dialog simply closes.
     */
    public static void showWeixinInstallDialog(final Context hostActivity, String message) {

        ConfirmDialog dialog = new ConfirmDialog(hostActivity, message, "", "安装", "取消", false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                try {
                    hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://weixin.qq.com/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled() {

            }
        });
        dialog.show();
    }

    private void startAlipay() {
        // Alipay starts directly, with no prepay helper and no loading dialog; the callbacks
        // decide what happens next.
        PayOrder payOrder = getCurrentPayOrder();
        AlipayPayment alipay = new AlipayPayment();
        alipay.start(hostActivity, payOrder.order_name, payOrder.order_name,
                payOrder.order_no, 2,
                payOrder.id, new AlipayCallbackHost.AlipayCallback() {
                    @Override
                    public void onSuccess() {
                        // Posted to the UI thread so the query and its loading dialog start on the
                        // main thread.
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startPayQuery(1);
                            }
                        });
                    }

                    @Override
                    public void onPending() {
                    }

                    @Override
                    public void onError(int codeOffset, BaseResponse response) {
                        showToastResId(R.string.pay_error);
                        // codeOffset -1 is an SDK error, 1 a network failure and 2 a timeout;
                        // anything else with a response reports the server status as type "1".
                        if (codeOffset == -1) {
                            reportPayStat("", "", "2", "支付宝SDK返回支付错误");
                        } else if (codeOffset == 1) {
                            String msg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                            reportPayStat("app_alipay_no", "", "2", msg);
                        } else if (codeOffset == 2) {
                            String msg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
                            reportPayStat("app_alipay_no", "", "2", msg);
                        } else if (response != null) {
                            reportPayStat("app_alipay_no", response.status, "1", response.getMessage());
                        }
                    }

                    @Override
                    public void onCancel() {
                        showToastResId(R.string.pay_cancel);
                    }
                }, true);
    }

    /**
     * The loading dialog uses result code 1, so cancelling it goes through cancelThirdPayRequest.
     */
    private void startPayQuery(int payMethod) {
        // Stored so that a failed query can be retried with the same method from
        // showQueryFailedDialog.
        payType = payMethod;

        orderQueryRequest = new PayOrderQryMessageRequest(this, getCurrentPayOrder().order_no, payMethod, 2);
        orderQueryRequest.start(hostActivity);

        // The dialog stays up while polling runs; it is closed when polling finishes or fails.
        showLoadingDialog(false, -1, 1);
    }


    private void onQueryResponse(Response result, int type) {
        if (type == 1) {
            dismissLoadingDialog();
            showQueryFailedDialog(true);
            reportPayStat("pay_order_qry_message", "", "2", UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later));
        } else if (type == 2) {
            dismissLoadingDialog();
            showQueryFailedDialog(true);
            reportPayStat("pay_order_qry_message", "", "2", UVoiceApplication.getInstance().getString(R.string.network_timeout));
        } else {
            BaseResponse qryResult = (BaseResponse) result;

            // A successful query only means the server accepted it. Whether the order is paid is
            // settled by polling.
            if (qryResult.requestSuccess()) {
                //支付查询成功后开启轮询
                startOrderPoll();
            } else {
                dismissLoadingDialog();
                showQueryFailedDialog(true);
                reportPayStat("pay_order_qry_message", qryResult.status, "1", qryResult.getMessage());
            }
        }
    }

    /**
     * With retryPayQuery true, confirming sends the query again. With false, it restarts polling
     * and shows the loading dialog again. Cancelling ends the flow as unconfirmed.
     */
    private void showQueryFailedDialog(final boolean retryPayQuery) {
        ConfirmDialog confirmDialog = new ConfirmDialog(hostActivity, getString(R.string.query_orderstatus_failed_tips), null, false);
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                if (retryPayQuery) {
                    startPayQuery(payType);
                } else {
                    startOrderPoll();
                    showLoadingDialog(false, -1, 1);
                }
            }

            @Override
            public void onCancelled() {
                if (payListener != null) {
                    //支付结果未确认，通知监听者
                    payListener.onPayFinished(workId, false, false);
                }
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onSuccess(PollingTask task) {
        // The poller reporting onSuccess is handled like a failure to confirm: polling stops, and
        // the dialog offers to restart polling rather than the query.
        if (task == orderPoller) {
            dismissLoadingDialog();
            stopOrderPoll();

            showQueryFailedDialog(false);
            reportPayStat("pay_order_detail", "", "2", UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later));
        }
    }

    @Override
    public void onFailed(BaseResponse result, PollingTask task) {
        if (task == orderPoller) {
            dismissLoadingDialog();
            stopOrderPoll();

            showQueryFailedDialog(false);
            // A null result is reported as a timeout; otherwise the server status is reported as
            // type "1".
            if (result != null) {
                reportPayStat("pay_order_detail", result.status, "1", result.getMessage());
            } else {
                reportPayStat("pay_order_detail", "", "2", UVoiceApplication.getInstance().getString(R.string.network_timeout));
            }
        }
    }

    @Override
    public void onFinished(BaseResponse result, PollingTask task) {
        // Payment confirmed. This runs the same save steps as a coin payment, without the balance
        // refresh, and reads the works id from the order detail result.
        if (task == orderPoller) {
            stopOrderPoll();

            //马上保存作品
            uploadWork();

            //上传背景音乐
            uploadBgMusic();

            dismissLoadingDialog();

            //保存作品到本地
            saveWorkToLocal();

            if (payListener != null) {
                payListener.onPayFinished(((Pay_order_detailResult) result).payOrder.works_id, true, false);
            }
        }
    }

    @Override
    public void onStepCompleted(int step, int delay, PollingTask task) {

    }

    @Override
    public void onDelayChanged(int delay, long currentTime, PollingTask task) {

    }

    private void startOrderPoll() {
        if (getCurrentPayOrder() != null) {
            // Any running poller is stopped first, so only one poller reports to this fragment;
            // orderId must be set before start.
            stopOrderPoll();

            orderPoller = new PayOrderQuery();
            orderPoller.orderId = getCurrentPayOrder().id;
            orderPoller.start(hostActivity, this);
        }
    }

    private void stopOrderPoll() {
        if (orderPoller != null) {
            orderPoller.stop();
            orderPoller = null;
        }
    }

    private void showPaymentConfirmDialog(final int payMethod) {
        waitingDialog = new ConfirmDialog(hostActivity,
                "系统正在耐心等待您的支付结果...", null,
                "已完成支付", "未完成", false);
        waitingDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                // Confirming starts the server query; the "not finished" button leaves everything
                // as it is.
                startPayQuery(payMethod);
            }

            @Override
            public void onCancelled() {
            }
        });
        waitingDialog.show();
    }

    private void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    private void dismissSynthProgress() {
        if (synthProgressDialog != null) {
            synthProgressDialog.dismiss();

            synthProgressDialog = null;
        }
    }

    private boolean hasBgMusic() {
        // Only music with mType 1 is uploaded and registered; any other type is skipped.
        return bgMusic != null && bgMusic.mType == 1;
    }

    private String getBgMusicOutputPath() {
        // The cache key is the MD5 of the local path joined with the singer, so the same file and
        // singer reuse an earlier upload URL. Callers treat a blank result as not cached.
        String path = CacheManager.getUploadUrl(Md5Util.md5(bgMusic.mLocalSrcPath + bgMusic.mSinger));
        return path;
    }

    private void startOfflineSynth(String audioPath, final int stage) {
        // Stage 1 uploads the work audio and stage 2 the background music. Each success moves the
        // chain on, and the chain ends in doPay.
        offlineSynthTask = new OssUploader(new OssUploader.OssUploadListener() {
            @Override
            public void onProgress(final int percent) {
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (synthProgressDialog != null) {
                                int progress = 0;
                                // Upload percent is mapped into the stage's band. For example, 50%
                                // in stage 1 gives 30 + 40*50/100 = 50, and 50% in stage 2 gives
                                // 70 + 30*50/100 = 85.
                                if (stage == 1) {
                                    //作品上传阶段
                                    int range = synthMidProgress - synthStartProgress;
                                    progress = synthStartProgress + range * percent / 100;
                                } else if (stage == 2) {
                                    //背景音乐上传阶段
                                    int range = synthEndProgress - synthMidProgress;
                                    progress = synthMidProgress + range * percent / 100;
                                }

                                synthProgressDialog.updateProgress(progress);
                            }
                        }
                    });
                }
            }

            @Override
            public void onSuccess(final String url) {
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (stage == 1) {
                                // uploadWork needs this URL; without it no work record is sent
                                // after payment.
                                synthInfo.outputUrl = url;

                                //执行完毕，置空任务
                                offlineSynthTask = null;

                                if (hasBgMusic()) {
                                    //检查缓存中是否有背景音乐上传结果
                                    String bgMusicued = getBgMusicOutputPath();
                                    // A cached URL skips the stage 2 upload and goes straight to
                                    // payment.
                                    if (StringUtil.isNotBlank(bgMusicued)) {
                                        synthInfo.bgMusicOutputUrl = bgMusicued;

                                        dismissSynthProgress();

                                        //支付
                                        doPay();
                                    } else {
                                        //上传背景音乐
                                        startOfflineSynth(synthInfo.mBgMMp3Path, 2);
                                    }
                                } else {
                                    dismissSynthProgress();

                                    //支付
                                    doPay();
                                }
                            } else if (stage == 2) {
                                synthInfo.bgMusicOutputUrl = url;

                                //缓存背景音乐上传地址
                                CacheManager.saveUploadUrl(url, Md5Util.md5(bgMusic.mLocalSrcPath + bgMusic.mSinger));

                                //执行完毕，置空任务
                                offlineSynthTask = null;

                                dismissSynthProgress();

                                //支付
                                doPay();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                // On failure no URL is stored and payment is not started; the user only sees a
                // toast.
                offlineSynthTask = null;
                showToastResId(R.string.works_synth_error);

                dismissSynthProgress();
            }
        });

        String filePath = audioPath;
        String remoteDir = "works_offline";

        if (stage == 2) {
            // Background music goes into a subfolder of the work directory.
            remoteDir += "/bgmusic_ugc";
        }

        offlineSynthTask.upload(filePath, remoteDir);
    }

    /**
     * 合成进度更新
     */
    @Override
    public void onProgress(int currentTimeMs, int totalTimeMs, final int stage) {
        if (hostActivity != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (synthProgressDialog != null) {
                        // Encoding fills the first band. For example, 1500 of 3000 ms gives
                        // 30*1500/3000 = 15.
                        synthProgressDialog.updateProgress((int) (synthStartProgress * currentTimeMs / totalTimeMs));
                    }
                }
            });
        }
    }

    @Override
    public void onSuccess(String outputMp3Path, final int stage) {
        // When encoding ends, the stage 1 upload of the cached output file starts.
        startOfflineSynth(synthInfo.cacheOutPutPath, 1);
    }

    @Override
    public void onError(int errorCode, int taskId) {
        // Clears the encode task, shows an error and closes the progress dialog; payment is not
        // started.
        pendingRequest = null;
        showToastResId(R.string.works_synth_error);

        dismissSynthProgress();
    }

    /**
     * 上传作品
     *
     * @return 未发起上传时返回true
     */
    private boolean uploadWork() {
        // Returns true when nothing was sent, which happens when synthInfo or its output URL is
        // missing.
        boolean ret = true;
        if (synthInfo != null && StringUtil.isNotBlank(synthInfo.outputUrl)) {
            // Any earlier save still in flight is cancelled, so only the newest request is matched
            // in onResponse.
            cancelWorkSave();

            long fileSize = FileUtil.getFileSize(getContext(), synthInfo.cacheOutPutPath);
            workSaveRequest = new OfflineWorkUploadRequest(this, workId, synthInfo.outputUrl, String.valueOf(fileSize), synthInfo.bgMusicOutputUrl);
            workSaveRequest.start(hostActivity);

            offlineParams = new OfflineQryParm(workSaveRequest.getWorkId(), workSaveRequest.getOutputUrl(), workSaveRequest.getFileSize(), synthInfo.bgMusicOutputUrl);
            // The work is recorded as pending in CacheManager before the server answers;
            // onWorkSaved removes the record only on success.
            CacheManager.addOfflineWork(offlineParams);

            ret = false;
        }

        return ret;
    }

    private void cancelWorkSave() {
        if (workSaveRequest != null) {
            workSaveRequest.cancelRequest();
            workSaveRequest = null;
        }
    }

    /**
     * Matched by identity in onResponse, and cleared when cancelled.
     */
    private OfflineWorkUploadRequest workSaveRequest;
    /**
     * The pending record added in uploadWork; it is removed again only after a successful save.
     */
    private OfflineQryParm offlineParams;

    private void onWorkSaved(BaseResponse result, int type) {
        if (type == 1) {
            UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
        } else if (type == 2) {
            UVoiceApplication.getInstance().getString(R.string.network_timeout);
        } else {
            // Only a successful save removes the pending record, so a failed or timed-out save
            // leaves it cached.
            if (result.requestSuccess()) {
                CacheManager.removeOfflineWork(offlineParams);
            }
        }
    }


    /**
     * Created with a null listener, so its response never reaches onResponse.
     */
    private BgMusicUploadRequest bgMusicRequest;

    private void uploadBgMusic() {
        if (hasBgMusic()) {
            cancelBgMusicUpload();

            String userId = UserManager.getInstance().getUserId();

            // The music is identified by the MD5 of the mp3 file's contents, and its URL comes
            // from the stage 2 upload or the cache.
            bgMusicRequest = new BgMusicUploadRequest(null, Md5Util.md5File(synthInfo.mBgMMp3Path),
                    userId, bgMusic.music_name, bgMusic.audio_duration, synthInfo.bgMusicOutputUrl, "");
            bgMusicRequest.start(hostActivity);
        }
    }

    private void cancelBgMusicUpload() {
        if (bgMusicRequest != null) {
            bgMusicRequest.cancelRequest();
            bgMusicRequest = null;
        }
    }

    public SynthInfo getSynthInfo() {
        return synthInfo;
    }

    private void saveWorkToLocal() {
        // Runs only for a generated order with a non-blank name and an existing cached audio file.
        // The copy is named from the order name plus the file name in the output URL; for example,
        // "Ad" and ".../abc.mp3" give "Adabc.mp3".
        if (synthInfo != null && FileUtil.exists(synthInfo.cacheOutPutPath)
                && payOrderResult != null && payOrderResult.payOrder != null
                && StringUtil.isNotBlank(payOrderResult.payOrder.order_name)) {
            File file = new File(AppPathManager.getInstance().getWorksDir(), payOrderResult.payOrder.order_name + UrlUtil.getFileNameFromUrl(synthInfo.outputUrl));
            FileUtil.copyFile(new File(synthInfo.cacheOutPutPath), file);
        }
    }

    /**
     * 支付方式选择监听器
     */
    public interface PayPlatformListener {
        /**
         * 支付类型
         *
         * @param payPlatform 当前选中的支付类型
         */
        void onPlatformSelected(String payPlatform);


        /**
         * 支付完成
         *
         * @param paymentOrderNo 作品id
         * @param isSuccess      是否支付成功
         * @param isFree         是否免费尝试
         */
        void onPayFinished(String paymentOrderNo, boolean isSuccess, boolean isFree);
    }
}

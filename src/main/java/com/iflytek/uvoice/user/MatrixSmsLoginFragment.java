/*
 * Runs the login screen, which signs the user in by phone number plus SMS code, by WeChat
 * authorization, or by Huawei ID, and each path ends in the same success step. A tap in onClick
 * checks the input and starts a request; each request's listener closes the loading dialog and
 * either shows an error toast or hands a UserInfo to onLoginSuccess. onLoginSuccess saves the
 * user, starts background refreshes, and finishes the host activity with RESULT_OK. The WeChat
 * path takes the longest route: an auth request, a local broadcast that carries the code, a login
 * request, and then a polling loader for the user info. A Timer and a Handler together run the
 * 60-second resend countdown on the send-code button.
 */
package com.iflytek.uvoice.user;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.entity.UserEntity;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.web.H5UrlHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.request2.HuaweiLoginRequest;
import com.iflytek.uvoice.http.request2.UserLoginRequest;
import com.iflytek.uvoice.http.request2.UserSendSmsRequest;
import com.iflytek.uvoice.http.request2.WxInfoLoader;
import com.iflytek.uvoice.http.request2.WxLoginRequest;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.service.UVoiceService;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 短信登录
 */
public class MatrixSmsLoginFragment extends BaseFragment
        implements View.OnClickListener {
    protected TextView sendSmsButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private View loginButton;
    private ImageView clearPhoneView;
    private View wxLoginView; // 微信登录
    private View hwLoginView; // 华为登录
    private UserSendSmsRequest sendCodeRequest;
    /**
     * Timer task that runs the resend countdown; it is replaced on each successful send and
     * cancelled in stopCountdown.
     */
    private TimerTask countdownTask;               //发送短息倒计时
    /**
     * Seconds left before the send button is clickable again; startCountdown resets it to 60 and
     * tickCountdown counts it down on the main thread.
     */
    private int countdownSeconds = 60;            //发送验证码间隔
    protected Timer countdownTimer;
    private AnimationActivity activity;
    /**
     * Sent with every verification-code request as the request's type argument.
     */
    protected String loginType = "1";
    /**
     * Auth code from the latest WeChat broadcast; the WeChat login request and the user-info
     * loader both read it.
     */
    private String wechatCode;
    private WxLoginRequest wechatLoginRequest;
    private UserLoginRequest smsLoginRequest;
    private WxInfoLoader userInfoRequest;
    private WechatCodeReceiver wechatReceiver;
    private HuaweiLoginRequest huaweiLoginRequest;
    /**
     * Caller-supplied origin of this screen; logged as "login_re" on open and on every successful
     * login, and 0 when the no-argument constructor was used.
     */
    private int fromSource;
    private TextView clauseView;

    /**
     * Used when the system re-creates the fragment; activity is then null until onViewCreated
     * fills it from getActivity().
     */
    public MatrixSmsLoginFragment() {
    }

    /**
     * Keeps the host activity and the source value in fields instead of arguments, so these values
     * are lost if the system re-creates the fragment.
     */
    @SuppressLint("ValidFragment")
    public MatrixSmsLoginFragment(AnimationActivity animationActivity, int fromSource) {
        super();

        activity = animationActivity;
        this.fromSource = fromSource;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_matrix_sms_login,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Falls back to the attached activity when the no-argument constructor was used; the cast
        // requires the host to be an AnimationActivity.
        if (activity == null) {
            activity = (AnimationActivity) getActivity();
        }
        //登陆按钮
        loginButton = view.findViewById(R.id.loginbtn);
        loginButton.setOnClickListener(this);

        //电话号码
        phoneEdit = (EditText) view.findViewById(R.id.caller_edit);
        // Both edit fields share one watcher, because the login button's enabled state depends on
        // both of them.
        phoneEdit.addTextChangedListener(phoneTextWatcher);

        //电话验证码
        codeEdit = (EditText) view.findViewById(R.id.smscode_edit);
        codeEdit.addTextChangedListener(phoneTextWatcher);

        wxLoginView = view.findViewById(R.id.ll_wxlogin);
        wxLoginView.setOnClickListener(this);

        // 华为登录
        if ("10010036".equals(AppConfig.channel)) {
            hwLoginView = view.findViewById(R.id.ll_hwlogin);
            hwLoginView.setOnClickListener(this);
            hwLoginView.setVisibility(View.VISIBLE);
        }

        //发生短信验证码按钮
        sendSmsButton = (TextView) view.findViewById(R.id.sendsmscode);
        sendSmsButton.setOnClickListener(this);

        clearPhoneView = (ImageView) view.findViewById(R.id.clear_phone);
        clearPhoneView.setOnClickListener(this);

        clauseView = (TextView) view.findViewById(R.id.clause);
        redClause();
        clauseView.setOnClickListener(this);

        HashMap<String, String> map = new HashMap<>(5);
        map.put("login_re", String.valueOf(fromSource));
        SunflowerHelper.logEvent(activity, "0900000_06", map);
    }

    /**
     * Builds "登录表示您同意《<app name>服务协议》" and colors only the part in brackets. The 7-character
     * prefix is the start index, so a 3-character app name gives 16 characters with the span
     * covering indices 7 to 16.
     */
    private void redClause() {
        String appName = activity.getString(R.string.app_name);
        String desc = String.format("登录表示您同意");
        String text = desc + String.format("《%s服务协议》", appName);

        SpannableString resultText = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_f3263c));
        resultText.setSpan(colorSpan, desc.length(), text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        clauseView.setText(resultText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_phone:
                phoneEdit.setText("");
                break;

            case R.id.sendsmscode:
                onSendCodeClick();
                break;
            case R.id.loginbtn:
                onLoginClick();
                break;

            case R.id.clause: {
                openUserAgreement();
            }
            break;
            case R.id.ll_wxlogin:
                startWechatAuth();
                SunflowerHelper.logEvent(activity, "0900004_01");
                break;
            case R.id.ll_hwlogin:  //华为登录
                loginWithHuawei();
            default:
                break;
        }
    }

    /**
     * getPhoneNumber shows its own toast and returns null for a bad number, so this method only
     * needs to stop.
     */
    private void onSendCodeClick() {
        String phoneNumber = getPhoneNumber();
        if (phoneNumber == null) {
            return;
        }

        requestSmsCode(phoneNumber);
        reportSmsSent(phoneNumber);
    }

    public void reportSmsSent(String phone) {
        SunflowerHelper.logEvent(activity, "0901001_01");
    }

    /**
     * Needs both a valid 11-character phone number and a non-blank code; each check toasts on
     * failure and neither sends a request.
     */
    private void onLoginClick() {
        String phoneNumber = getPhoneNumber();
        if (StringUtil.isBlank(phoneNumber)) {
            return;
        }

        String smsCode = tryLazyLoad();
        if (StringUtil.isBlank(smsCode)) {
            return;
        }

        loginWithSms(phoneNumber, smsCode);
        SunflowerHelper.logEvent(activity, "0901002_01");
    }

    // 请求短信验证码
    private void requestSmsCode(String phoneNumber) {
        // Only one send-code request is kept; starting a new one cancels the one still pending.
        cancelSendCodeRequest();
        sendCodeRequest = new UserSendSmsRequest(sendCodeCallback, phoneNumber, this.loginType);
        sendCodeRequest.start(activity);
        // The last argument is the loading type; 2 has no case in onCancel, so cancelling this
        // dialog leaves the request running.
        showLoadingDialog(true, -1, 2);
    }

    private void cancelSendCodeRequest() {
        if (sendCodeRequest != null) {
            sendCodeRequest.cancelRequest();
            sendCodeRequest = null;
        }
    }

    private void loginWithSms(String phoneNumber, String smsCode) {
        // Cancels any earlier SMS login so that only the newest request's listener can act on a
        // result.
        cancelSmsLogin();
        this.smsLoginRequest = new UserLoginRequest(smsLoginCallback, phoneNumber, "", smsCode);
        this.smsLoginRequest.start(activity);
        // Type 0 lets onCancel cancel this request when the user dismisses the dialog.
        showLoadingDialog(true, -1, 0);
    }

    private void cancelSmsLogin() {
        if (smsLoginRequest != null) {
            smsLoginRequest.cancelRequest();
            smsLoginRequest = null;
        }
    }

    /**
     * Uses the wechatCode that WechatCodeReceiver stored just before calling this method.
     */
    private void loginWithWechat() {
        cancelWechatLogin();
        wechatLoginRequest = new WxLoginRequest(wechatLoginCallback, wechatCode);
        wechatLoginRequest.start(activity);
        showLoadingDialog(true, -1, 1);
    }

    private void cancelWechatLogin() {
        if (wechatLoginRequest != null) {
            wechatLoginRequest.cancelRequest();
            wechatLoginRequest = null;
        }
    }

    /**
     * Asks the HMS agent to sign in; the handler receives a return code and the Huawei ID. On code
     * 0 with a non-null ID, it sends the union id, open id, display name and photo URL to the
     * server.
     */
    private void loginWithHuawei() {
        HMSAgent.Hwid.signIn(true, new SignInHandler() {
            @Override
            public void onResult(int retCode, SignInHuaweiId obj) {
                handleSignInResult(retCode, obj);
            }

            public void handleSignInResult(int retCode, SignInHuaweiId signInHuaweiId) {
                if (retCode == 0 && signInHuaweiId != null) {
                    String unionid = signInHuaweiId.getUnionId();
                    String openId = signInHuaweiId.getOpenId();
                    String displayName = signInHuaweiId.getDisplayName();
                    String photoUrl = signInHuaweiId.getPhotoUrl();

                    huaweiLoginRequest = new HuaweiLoginRequest(unionid, openId, displayName, photoUrl, new RequestListener() {
                        @Override
                        public void onResponse(Response response, int errType) {
                            dismissLoadingDialog();
                            // errType 2 shows the timeout message; any other error, or a response
                            // of an unexpected type, shows the generic retry message.
                            if (errType != 0 || !(response instanceof HuaweiLoginRequest.HuaweiLoginResult)) {
                                showToastResId(errType == 2 ? R.string.network_timeout : R.string.network_exception_retry_later);
                                return;
                            }
                            HuaweiLoginRequest.HuaweiLoginResult result = (HuaweiLoginRequest.HuaweiLoginResult) response;
                            // A result without userInfo counts as a server refusal, and its
                            // message is shown.
                            if (result.userInfo != null) {
                                onLoginSuccess(result.userInfo);
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                    huaweiLoginRequest.start(activity);
                    showLoadingDialog(true, -1, 3);
                } else {
                    // The SDK return code is appended to the toast so that a failed sign-in can be
                    // told apart.
                    Toast.makeText(getContext(), "华为登陆失败：" + retCode, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Maps errType 1 to a network-error toast and errType 2 to a timeout toast, and reports both
     * to the stats error event with kind "2". Any other value is taken as a parsed
     * User_loginResult, which either logs in or reports the server status with kind "1".
     */
    private RequestListener smsLoginCallback = new RequestListener() {

        @Override
        public void onResponse(Response response, int errType) {
            dismissLoadingDialog();

            if (errType == 1) {
                String msg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                showToast(msg);
                SunflowerHelper.reportError(activity, "0900005_09", "", "2", msg);
            } else if (errType == 2) {
                String msg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
                showToast(msg);
                SunflowerHelper.reportError(activity, "0900005_09", "", "2", msg);
            } else {
                User_loginResult result = (User_loginResult) response;
                if (result.requestSuccess()) {
                    HashMap<String, String> map = new HashMap<>(5);
                    map.put("login_re", String.valueOf(fromSource));
                    SunflowerHelper.logEvent(activity, "0900005_08", map);
                    onLoginSuccess(result.userInfo);
                } else {
                    showToast(result.getMessage());
                    SunflowerHelper.reportError(activity, "0900005_09", result.status, "1", result.getMessage());
                }
            }
        }

    };

    /**
     * On success the loading dialog is left open on purpose; the user-info polling started by
     * fetchUserInfo closes it later in userInfoCallback.
     */
    private RequestListener wechatLoginCallback = new RequestListener() {

        @Override
        public void onResponse(Response response, int errType) {
            if (errType == 1) {
                dismissLoadingDialog();
                String msg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                showToast(msg);
                SunflowerHelper.reportError(activity, "0900005_09", "", "2", msg);
            } else if (errType == 2) {
                dismissLoadingDialog();
                String msg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
                showToast(msg);
                SunflowerHelper.reportError(activity, "0900005_09", "", "2", msg);
            } else {
                fetchUserInfo();
            }
        }
    };

    /**
     * 微信授权
     */
    private void startWechatAuth() {
        // A WeChat API object is created and registered with the app id from resources on every
        // tap.
        String share_WEIXIN_APP_ID = activity.getResources().getString(R.string.share_WEIXIN_APP_ID);
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, share_WEIXIN_APP_ID, true);
        iwxapi.registerApp(share_WEIXIN_APP_ID);
        // Stops with a toast when WeChat is not installed, and stops with another when the
        // installed API level is below this threshold, so no auth request is sent in either case.
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.showToast(activity, activity.getString(R.string.share_weixin_uninstall));
            return;
        }
        if (iwxapi.getWXAppSupportAPI() < 570425345) {
            ToastUtil.showToast(activity, activity.getString(R.string.share_weixin_version_limit));
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";

        // The result comes back as a local broadcast with action "wx_authorize", which the
        // receiver below handles.
        iwxapi.sendReq(req);  // 打开微信进行授权

        // Any earlier receiver is unregistered first, so repeated taps never leave two receivers
        // that would each start a login for the same code.
        if (wechatReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(wechatReceiver);
        }
        wechatReceiver = new WechatCodeReceiver();
        IntentFilter filter = new IntentFilter("wx_authorize");
        LocalBroadcastManager.getInstance(activity).registerReceiver(wechatReceiver, filter);
    }

    /**
     * Replaces any running loader and polls for the user info tied to the current wechatCode;
     * results arrive in userInfoCallback.
     */
    private void fetchUserInfo() {
        cancelUserInfoRequest();
        userInfoRequest = new WxInfoLoader(wechatCode);
        userInfoRequest.start(activity, userInfoCallback);
    }

    private void cancelUserInfoRequest() {
        if (userInfoRequest != null) {
            userInfoRequest.stop();
            userInfoRequest = null;
        }
    }

    /**
     * Every terminal callback closes the dialog and drops the loader first; onFinished is the only
     * one that can log the user in.
     */
    private PollingTask.Listener userInfoCallback = new PollingTask.Listener() {

        @Override
        public void onSuccess(PollingTask task) {
            dismissLoadingDialog();
            cancelUserInfoRequest();

            String msg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
            showToast(msg);
            SunflowerHelper.reportError(activity, "0900005_09", "", "2", msg);
        }

        @Override
        public void onStepCompleted(int step, int max, PollingTask task) {
        }

        @Override
        public void onDelayChanged(int delay, long totalDelay, PollingTask task) {
        }

        @Override
        public void onFailed(BaseResponse result, PollingTask task) {
            dismissLoadingDialog();
            cancelUserInfoRequest();

            String msg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
            showToast(msg);
            SunflowerHelper.reportError(activity, "0900005_09", "", "2", msg);
        }

        @Override
        public void onFinished(BaseResponse result, PollingTask task) {
            dismissLoadingDialog();
            cancelUserInfoRequest();

            // The loader's result is cast to User_loginResult, so its userInfo is what gets passed
            // to onLoginSuccess.
            User_loginResult realResult = (User_loginResult) result;
            if (result.requestSuccess()) {
                onLoginSuccess(realResult.userInfo);

                HashMap<String, String> map = new HashMap<>(5);
                map.put("login_re", String.valueOf(fromSource));
                SunflowerHelper.logEvent(activity, "0900005_08", map);
            } else {
                showToast(result.getMessage());
                SunflowerHelper.reportError(activity, "0900005_09", result.status, "1", result.getMessage());
            }
        }

    };

    /**
     * The countdown starts only after the server accepts the send; on a network error or timeout
     * the button is left exactly as it was.
     */
    private RequestListener sendCodeCallback = new RequestListener() {

        @Override
        public void onResponse(Response response, int errType) {
            dismissLoadingDialog();

            if (errType == 1) {
                showToastResId(R.string.network_exception_retry_later);
            } else if (errType == 2) {
                showToastResId(R.string.network_timeout);
            } else {
                BaseResponse rsp = (BaseResponse) response;
                if (rsp.requestSuccess()) {
                    showToastResId(R.string.sendsmscode_success);
                    startCountdown();
                } else {
                    showToast(rsp.getMessage());
                    // A server refusal resets the button to its "重新获取" state and cancels any
                    // countdown that is running.
                    stopCountdown();
                }
            }

        }

    };

    /**
     * Runs on each edit of either field and always re-reads both fields instead of using the
     * changed text.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button is shown only while the phone field has text.
            clearPhoneView.setVisibility(phoneEdit.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
            // 设置是否可点击登陆
            if (phoneEdit.getText().toString().isEmpty() || codeEdit.getText().toString().isEmpty()) {
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(true);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * 获取手机号码
     */
    private String getPhoneNumber() {
        // Trimmed length must be exactly 11; for example, " 13800000000 " passes, while a 10-digit
        // entry shows a toast and returns null.
        String number = phoneEdit.getText().toString().trim();
        if (number == null || number.length() != 11) {
            showToastResId(R.string.please_input_correct_phonenum);
            return null;
        }

        return number;
    }

    /**
     * 获取短信验证码，为空时提示并返回null
     */
    protected String tryLazyLoad() {
        // Returns the trimmed code, or shows a toast and returns null when the code is empty or
        // whitespace only.
        String code = codeEdit.getText().toString().trim();
        if (StringUtil.isBlank(code)) {
            showToastResId(R.string.please_input_correct_randomcode);
            return null;
        }

        return code;
    }

    /**
     * Shared by all three login paths. It stores the user, binds them for stats, starts four
     * service refreshes, and closes the host activity with RESULT_OK.
     */
    private void onLoginSuccess(UserInfo userInfo) {
        UserManager.getInstance().saveUserInfo(activity, userInfo);
        recordUserForStats(userInfo);

        UVoiceService.startRequestUserExtInfo(activity);
        UVoiceService.startQryVideoSynth(activity);
        UVoiceService.startQryAudioSynth(activity);
        UVoiceService.startUpdateVirtualSpeakers(activity);

        // The result code tells the screen that opened this one that login succeeded.
        activity.setResult(android.app.Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Binds the user's id, phone, type and nickname to the stats collector, then flushes so the
     * login state is sent right away.
     */
    private void recordUserForStats(UserInfo user) {
        //设置用户信息
        UserEntity userEntity = new UserEntity();
        userEntity.setuId(user.id);
        userEntity.setUNumber(user.phone);
        userEntity.setUtype(String.valueOf(user.u_type));
        userEntity.setuName(user.nickname);

        FlowerCollector.bindUser(activity.getApplicationContext(), FlowerCollector.UserState.Login, userEntity);
        FlowerCollector.flush(activity.getApplicationContext());
    }

    private void openUserAgreement() {
        AppBaseConfigResult config = CacheManager.getAppBaseConfig();
        String defaultUrl = activity.getString(R.string.protocol_url);
        // A non-blank agreement URL in the cached base config wins; otherwise the bundled
        // protocol_url resource is used.
        String url = (config != null && StringUtil.isNotBlank(config.agreement_url)) ? config.agreement_url : defaultUrl;

        Intent intent = new Intent(activity, CommonH5Activity.class);
        intent.putExtra("link_url", H5UrlHelper.buildUrl(url, activity));
        intent.putExtra("title", activity.getString(R.string.user_protocol));
        activity.startActivityWithAnim(intent);
    }

    /**
     * Clears the code field, disables the button, and ticks once per second starting at once.
     * Ticks show 60s down to 1s, and the 61st tick, at about 60 seconds, calls stopCountdown.
     */
    private void startCountdown() {
        codeEdit.setText("");
        sendSmsButton.setClickable(false);
        countdownSeconds = 60;
        // A new Timer is built each time, because a cancelled Timer cannot be scheduled again.
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                tickCountdown();
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Restores the button for another request and cancels both the task and the timer; it is safe
     * to call when either one is null.
     */
    private void stopCountdown() {
        sendSmsButton.setText("重新获取");
        sendSmsButton.setClickable(true);
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

    }

    /**
     * Created with the fragment, so its posts run on that thread; timer ticks use it to update the
     * button from the Timer thread.
     */
    protected final Handler countdownHandler = new Handler();

    /**
     * Called on the Timer thread, so the button text and the counter change only inside the posted
     * runnable. Once the counter reaches 0, stopCountdown runs and the timer stops.
     */
    private void tickCountdown() {
        countdownHandler.post(new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds > 0) {
                    sendSmsButton.setText(String.format("%ss", String.valueOf(countdownSeconds)));
                    countdownSeconds--;
                } else if (countdownSeconds == 0) {
                    stopCountdown();
                }
            }
        });

    }

    // 按加载框类型取消对应的登录请求
    @Override
    public void onCancel(DialogInterface dialog) {
        // The cases match the type each login passes to showLoadingDialog: 0 for SMS, 1 for
        // WeChat, 3 for Huawei.
        LoadingDialog loadingDialog = (LoadingDialog) dialog;
        switch (loadingDialog.getResultCode()) {
            case 0:
                cancelSmsLogin();
                break;

            case 1:
                cancelWechatLogin();
                break;

            case 3:
                huaweiLoginRequest.cancelRequest();
                break;

            default:
                break;
        }
    }

    /**
     * Stops polling and the timer, and drops queued countdown posts so they cannot touch views
     * after destruction. It then unregisters the WeChat receiver and closes the page timing for
     * the stats events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelUserInfoRequest();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownHandler.removeCallbacksAndMessages(null);

        if (wechatReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(wechatReceiver);
        }
        SunflowerHelper.onPageEnd(activity, "0900000_07", "0900000_06");
    }

    @Override
    public void onTimeout(LoadingDialog dialog, int type) {
    }

    // 接受微信授权码
    private class WechatCodeReceiver extends BroadcastReceiver {

        /**
         * Starts the WeChat login only when the broadcast carries a non-blank "wx_code"; the code
         * is kept in wechatCode for the later user-info polling.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                wechatCode = intent.getStringExtra("wx_code");
                if (StringUtil.isNotBlank(wechatCode)) {
                    loginWithWechat();
                }
            }
        }
    }

}

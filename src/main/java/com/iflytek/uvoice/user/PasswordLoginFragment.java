/*
 * Drives the phone-and-password login screen and two third-party sign-in routes: WeChat
 * authorization and Huawei ID through HMSAgent. Each route, when it succeeds, ends in
 * onLoginSuccess. That method stores the user, binds it in FlowerCollector, queues background
 * refreshes through UVoiceService and finishes the host activity with RESULT_OK. Password login
 * validates both fields, then starts a UserLoginRequest under a loading dialog tagged 0. WeChat
 * login sends an auth request, waits for a local "wx_authorize" broadcast carrying a code, runs
 * WxLoginRequest (tag 1) and then a polling WxInfoLoader. Huawei login sends a HuaweiLoginRequest
 * (tag 2), and onCancel uses the dialog tag to cancel the matching request.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.iflytek.common.util.InputHelper;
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

public class PasswordLoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host screen used for every dialog, toast, request start and finish, so it must be set before
     * any click is handled.
     */
    private AnimationActivity activity;
    /**
     * Entry origin, copied into the register intent as "fromtype" and into each analytics map
     * under "login_re".
     */
    private int fromType;

    /**
     * With this constructor activity stays null until onViewCreated fills it from getActivity(),
     * and fromType keeps its default of 0.
     */
    public PasswordLoginFragment() {
    }

    public PasswordLoginFragment(AnimationActivity activity, int fromType) {
        this.activity = activity;
        this.fromType = fromType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.password_fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Covers the no-argument constructor; every later method reads activity directly.
        if (activity == null) {
            activity = (AnimationActivity) getActivity();
        }
        phoneEdit = (EditText) view.findViewById(R.id.caller_edit);
        // One watcher serves both fields and refreshes both clear buttons on any edit.
        phoneEdit.addTextChangedListener(textWatcher);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        passwordEdit.addTextChangedListener(textWatcher);
        wxLoginLayout = view.findViewById(R.id.ll_wxlogin);
        wxLoginLayout.setOnClickListener(this);

        // The Huawei entry is only shown and wired for this channel value; otherwise hwLoginLayout
        // stays null and its click case never fires.
        if ("10010036".equals(AppConfig.channel)) {
            hwLoginLayout = view.findViewById(R.id.ll_hwlogin);
            hwLoginLayout.setOnClickListener(this);
            hwLoginLayout.setVisibility(View.VISIBLE);
        }

        clearPhoneButton = (ImageView) view.findViewById(R.id.clear_phone);
        clearPhoneButton.setOnClickListener(this);
        clearPasswordButton = (ImageView) view.findViewById(R.id.clear_password);
        clearPasswordButton.setOnClickListener(this);

        // Only the password field gets the input filter; the phone field is checked just for
        // length, in validatePhone.
        setInputFilter(activity, passwordEdit);

        loginButton = view.findViewById(R.id.loginbtn);
        registerTips = view.findViewById(R.id.registertips);
        forgetPasswordView = view.findViewById(R.id.password_forget);
        clauseText = (TextView) view.findViewById(R.id.clause);

        // showClauseText reads activity and clauseText, so it must run after both are resolved
        // above.
        showClauseText();
        clauseText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerTips.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);

        // Logs the page view with its origin; onDestroy closes the same event pair with onPageEnd.
        HashMap<String, String> map = new HashMap<String, String>(5);
        map.put("login_re", String.valueOf(fromType));
        SunflowerHelper.logEvent(activity, "0900000_06", map);
    }

    /**
     * Installs an InputHelper as the field's only filter, replacing any filters set in the layout,
     * with spaces disallowed; the limits 3 and 20 and the pattern are applied by InputHelper
     * itself. Being public and static, it can be applied to any EditText.
     */
    public static void setInputFilter(Context context, EditText editText) {
        InputHelper inputHelper = new InputHelper(editText, context, 3, 20);
        inputHelper.setSpaceAllowed(false);
        inputHelper.setPattern("[^[a-zA-Z0-9],.\\-_!@#$%&*]");
        editText.setFilters(new InputFilter[]{inputHelper});
    }

    /**
     * Only the bracketed agreement title is coloured, because the span starts at prefix.length().
     * Example: with a two-character app name the prefix is 2+2+5 = 9 characters and the whole text
     * is 17, so the span covers positions 9 to 17.
     */
    private void showClauseText() {
        String appName = activity.getString(R.string.app_name);
        String prefix = String.format("登录%s表示你同意", appName);
        String content = String.format("%s《%s服务协议》", prefix, appName);
        SpannableString spString = new SpannableString(content);
        spString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.client_color)),
                prefix.length(), content.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        clauseText.setText(spString);
    }

    @Override
    public void onClick(View view) {
        // Dispatches every click listener registered in onViewCreated.
        switch (view.getId()) {
            case R.id.loginbtn:
                attemptLogin();
                break;

            case R.id.clause:
                openUserProtocol();
                break;

            case R.id.ll_wxlogin:
                startWeixinAuth();
                // The event is logged on every tap, even when startWeixinAuth returns early
                // because WeChat is missing or too old.
                SunflowerHelper.logEvent(activity, "0900004_01");
                break;

            case R.id.ll_hwlogin:
                startHuaweiLogin();
                break;

            case R.id.clear_phone:
                phoneEdit.setText("");
                break;

            case R.id.clear_password:
                passwordEdit.setText("");
                break;

            case R.id.registertips:
                goRegister();
                break;

            case R.id.password_forget:
                goResetPassword();
                break;
        }
    }

    /**
     * The password is only checked once the phone passes, so at most one toast appears per tap.
     * The event is logged when the request is sent, not when login succeeds.
     */
    private void attemptLogin() {
        String phone = validatePhone();
        if (!StringUtil.isBlank(phone)) {
            String password = validatePassword();
            if (!StringUtil.isBlank(password)) {
                login(phone, password);
                SunflowerHelper.logEvent(activity, "0900001_01");
            }
        }
    }

    /**
     * Accepts any trimmed text of exactly 11 characters, with no digit check. Otherwise it toasts
     * and returns null, which stops attemptLogin.
     */
    private String validatePhone() {
        String phone = phoneEdit.getText().toString().trim();
        if (phone == null || phone.length() != 11) {
            showToastResId(R.string.please_input_correct_phonenum);
            phone = null;
        }
        return phone;
    }

    /**
     * Returns the trimmed password, or null after one toast. Blank input and input under 6
     * characters get different messages; for example, "abc12" is rejected and "abc123" passes.
     */
    private String validatePassword() {
        String password = null;
        String inputPassword = passwordEdit.getText().toString().trim();
        if (StringUtil.isBlank(inputPassword)) {
            showToastResId(R.string.please_input_password);
        } else if (inputPassword.length() < 6) {
            showToastResId(R.string.please_input_enough_password_login);
        } else {
            password = inputPassword;
        }
        return password;
    }

    /**
     * Request code 1 is read back in onActivityResult, where a "login_success" extra closes this
     * screen as logged in.
     */
    private void goRegister() {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("fromtype", fromType);
        startActivityForResultWithAnim(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
        SunflowerHelper.logEvent(activity, "0900002_01");
    }

    /**
     * Request code 2 only yields a success toast on return; the user still logs in here.
     */
    private void goResetPassword() {
        Intent intent = new Intent(activity, ResetPasswordActivity.class);
        startActivityForResultWithAnim(intent, 2, R.anim.push_left_in, R.anim.push_right_out);
        SunflowerHelper.logEvent(activity, "0900003_01");
    }

    /**
     * Any earlier login request is cancelled first, so only the newest one drives loginCallback.
     * The third dialog argument, 0, matches the onCancel case that cancels this request.
     */
    private void login(String phone, String password) {
        cancelLoginRequest();
        loginRequest = new UserLoginRequest(loginCallback, phone, password);
        loginRequest.start(activity);
        showLoadingDialog(true, -1, 0);
    }

    /**
     * Nulling the field makes a repeated call do nothing when no request is pending.
     */
    private void cancelLoginRequest() {
        if (loginRequest != null) {
            loginRequest.cancelRequest();
            loginRequest = null;
        }
    }

    /**
     * Reads the wxCode stored by WxAuthReceiver; tag 1 ties a dialog cancel to
     * cancelWxLoginRequest. The dialog stays up through the user-info polling and is dismissed by
     * wxUserInfoCallback.
     */
    private void startWxLogin() {
        cancelWxLoginRequest();
        wxLoginRequest = new WxLoginRequest(wxLoginCallback, wxCode);
        wxLoginRequest.start(activity);
        showLoadingDialog(true, -1, 1);
    }

    private void cancelWxLoginRequest() {
        if (wxLoginRequest != null) {
            wxLoginRequest.cancelRequest();
            wxLoginRequest = null;
        }
    }

    /**
     * WxInfoLoader is stopped rather than cancelled. This runs before each new load, after each
     * polling outcome, and in onDestroy.
     */
    private void cancelWxUserInfoRequest() {
        if (wxUserInfoRequest != null) {
            wxUserInfoRequest.stop();
            wxUserInfoRequest = null;
        }
    }

    /**
     * Polls with the same wxCode; results arrive in wxUserInfoCallback.
     */
    private void requestWxUserInfo() {
        cancelWxUserInfoRequest();
        wxUserInfoRequest = new WxInfoLoader(wxCode);
        wxUserInfoRequest.start(activity, wxUserInfoCallback);
    }

    /**
     * Saves the user first, then reports it and queues the UVoiceService jobs. Finishing with
     * RESULT_OK tells the opening screen that login succeeded.
     */
    private void onLoginSuccess(UserInfo user) {
        UserManager.getInstance().saveUserInfo(activity, user);
        reportUserToSunflower(user);
        UVoiceService.startRequestUserExtInfo(activity);
        UVoiceService.startQryVideoSynth(activity);
        UVoiceService.startQryAudioSynth(activity);
        UVoiceService.startUpdateVirtualSpeakers(activity);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * 上报用户信息到FlowerCollector
     */
    private void reportUserToSunflower(UserInfo user) {
        // Copies id, phone, u_type as a string and nickname into the analytics user, binds it as
        // logged in, then flushes the collector.
        UserEntity sunflowerUser = new UserEntity();
        sunflowerUser.setuId(user.id);
        sunflowerUser.setUNumber(user.phone);
        sunflowerUser.setUtype(String.valueOf(user.u_type));
        sunflowerUser.setuName(user.nickname);
        FlowerCollector.bindUser(activity.getApplicationContext(), FlowerCollector.UserState.Login, sunflowerUser);
        FlowerCollector.flush(activity.getApplicationContext());
    }

    /**
     * Returns with a toast when WeChat is not installed or reports a supported API below the fixed
     * threshold. Otherwise it sends an auth request with scope snsapi_userinfo. The receiver is
     * created once, after the first request is sent, and stays registered until onDestroy, so
     * later taps reuse it.
     */
    private void startWeixinAuth() {
        //注册APPID
        String wxAppId = activity.getResources().getString(R.string.share_WEIXIN_APP_ID);
        boolean checkSignature = true;
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, wxAppId, checkSignature);
        wxapi.registerApp(wxAppId);
        //检查是否安装微信
        if (!wxapi.isWXAppInstalled()) {
            ToastUtil.showToast(activity, activity.getString(R.string.share_weixin_uninstall));
            return;
        }
        //判断sdk版本
        if (wxapi.getWXAppSupportAPI() < 570425345) {
            ToastUtil.showToast(activity, activity.getString(R.string.share_weixin_version_limit));
            return;
        }
        //发起授权请求
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        wxapi.sendReq(req);
        if (wxAuthReceiver == null) {
            wxAuthReceiver = new WxAuthReceiver();
            IntentFilter intentFilter = new IntentFilter("wx_authorize");
            LocalBroadcastManager.getInstance(activity).registerReceiver(wxAuthReceiver, intentFilter);
        }
    }

    /**
     * Receives the auth result by local broadcast under action "wx_authorize". A broadcast with a
     * blank or missing "wx_code" extra starts nothing.
     */
    private class WxAuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Kept in a field because both startWxLogin and requestWxUserInfo read it later.
                wxCode = intent.getStringExtra("wx_code");
                if (StringUtil.isNotBlank(wxCode)) {
                    startWxLogin();
                }
            }
        }
    }

    private void startHuaweiLogin() {
        HMSAgent.Hwid.signIn(true, new SignInHandler() {

            @Override
            public void onResult(int rtnCode, SignInHuaweiId info) {
                handleSignIn(rtnCode, info);
            }

            public void handleSignIn(int rtnCode, SignInHuaweiId signInHuaWeiId) {
                // Return code 0 with an account sends union id, open id, display name and photo
                // URL to the server; any other outcome shows the raw code in a long toast.
                if (rtnCode == 0 && signInHuaWeiId != null) {
                    huaweiLoginRequest = new HuaweiLoginRequest(signInHuaWeiId.getUnionId()
                            , signInHuaWeiId.getOpenId()
                            , signInHuaWeiId.getDisplayName()
                            , signInHuaWeiId.getPhotoUrl(), new RequestListener() {
                        @Override
                        public void onResponse(Response response, int i) {
                            dismissLoadingDialog();
                            // A non-zero error code or a response of another type is shown as a
                            // network failure. A typed result without userInfo shows the server
                            // message instead.
                            if (i != 0 || !(response instanceof HuaweiLoginRequest.HuaweiLoginResult)) {
                                showToast(UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later));
                                return;
                            }
                            HuaweiLoginRequest.HuaweiLoginResult result = (HuaweiLoginRequest.HuaweiLoginResult)response;
                            if (null != result.userInfo) {
                                onLoginSuccess(result.userInfo);
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                    huaweiLoginRequest.start(activity);
                    // Tag 2 lets onCancel cancel huaweiLoginRequest.
                    showLoadingDialog(true, -1, 2);
                } else {
                    Toast.makeText(getContext(), "华为登陆失败：" + rtnCode, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Uses the cached config's agreement URL when the config exists and the URL is non-blank, else
     * the bundled protocol_url string; H5UrlHelper then builds the final link.
     */
    private void openUserProtocol() {
        AppBaseConfigResult appConfig = CacheManager.getAppBaseConfig();
        String defUrl = activity.getString(R.string.protocol_url);
        String protocolUrl = (appConfig != null && StringUtil.isNotBlank(appConfig.agreement_url))
                ? appConfig.agreement_url : defUrl;
        Intent intent = new Intent(activity, CommonH5Activity.class);
        intent.putExtra("link_url", H5UrlHelper.buildUrl(protocolUrl, activity));
        intent.putExtra("title", activity.getString(R.string.user_protocol));
        activity.startActivityWithAnim(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as backing out of registration, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            // Registration can log the user in directly, so this screen passes RESULT_OK up and
            // closes. Otherwise only a toast is shown, and the user logs in here.
            if (data != null && data.getBooleanExtra("login_success", false)) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                showToastResId(R.string.register_success);
            }
        } else if (requestCode == 2) {
            showToastResId(R.string.resetpassword_success);
        }
    }

    /**
     * Nothing happens on timeout; outcomes are left to the request callbacks.
     */
    @Override
    public void onTimeout(LoadingDialog dialog, int resultCode) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialog's code picks what to cancel: 0 password login, 1 WeChat login, 2 Huawei
        // login. WeChat user-info polling has no case here; its own callbacks or onDestroy stop
        // it.
        LoadingDialog loadingDialog = (LoadingDialog) dialog;
        int resultCode = loadingDialog.getResultCode();
        switch (resultCode) {
            case 0:
                cancelLoginRequest();
                break;

            case 1:
                cancelWxLoginRequest();
                break;

            case 2:
                huaweiLoginRequest.cancelRequest();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops user-info polling and unregisters the auth receiver if one was ever registered.
        cancelWxUserInfoRequest();
        if (wxAuthReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(wxAuthReceiver);
        }
        // Closes the page event opened by the logEvent call in onViewCreated.
        SunflowerHelper.onPageEnd(activity, "0900000_07", "0900000_06");
    }

    /**
     * Error 1 is shown as a network failure and 2 as a timeout, both reported with type "2". Any
     * other value is read as a User_loginResult. A server rejection is reported with type "1" and
     * the result status.
     */
    private RequestListener loginCallback = new RequestListener() {
        @Override
        public void onResponse(Response response, int error) {
            dismissLoadingDialog();
            if (error == 1) {
                String message = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                showToast(message);
                SunflowerHelper.reportError(activity, "0900005_09", "", "2", message);
            } else if (error == 2) {
                String message = UVoiceApplication.getInstance().getString(R.string.network_timeout);
                showToast(message);
                SunflowerHelper.reportError(activity, "0900005_09", "", "2", message);
            } else {
                User_loginResult result = (User_loginResult) response;
                // The success event is logged before onLoginSuccess finishes the activity.
                if (result.requestSuccess()) {
                    HashMap<String, String> map = new HashMap<String, String>(5);
                    map.put("login_re", String.valueOf(fromType));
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
     * Only failures dismiss the dialog here. On success the response is not read, and
     * requestWxUserInfo starts polling, whose listener later dismisses the dialog.
     */
    private RequestListener wxLoginCallback = new RequestListener() {

        @Override
        public void onResponse(Response response, int error) {
            if (error == 1) {
                dismissLoadingDialog();
                String message = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                showToast(message);
                SunflowerHelper.reportError(activity, "0900005_09", "", "2", message);
            } else if (error == 2) {
                dismissLoadingDialog();
                String message = UVoiceApplication.getInstance().getString(R.string.network_timeout);
                showToast(message);
                SunflowerHelper.reportError(activity, "0900005_09", "", "2", message);
            } else {
                requestWxUserInfo();
            }
        }
    };

    /**
     * Handles of started requests, kept so onCancel can cancel them or the next start can replace
     * them.
     */
    private WxLoginRequest wxLoginRequest;
    private UserLoginRequest loginRequest;
    private ImageView clearPasswordButton;
    private ImageView clearPhoneButton;
    private EditText passwordEdit;
    private EditText phoneEdit;
    private View wxLoginLayout;
    private View hwLoginLayout;
    private View loginButton;
    private View registerTips;
    private View forgetPasswordView;
    private TextView clauseText;
    private WxAuthReceiver wxAuthReceiver;
    private HuaweiLoginRequest huaweiLoginRequest;
    /**
     * Auth code from the latest wx_authorize broadcast, shared by both WeChat requests.
     */
    private String wxCode;
    private WxInfoLoader wxUserInfoRequest;

    /**
     * Every outcome that reaches a result dismisses the dialog and stops the loader. Only
     * onFinished reads the response, as a User_loginResult, and logs in when requestSuccess()
     * holds. onSuccess and onFailed report errors with type "2".
     */
    private PollingTask.Listener wxUserInfoCallback = new PollingTask.Listener() {

        @Override
        public void onSuccess(PollingTask task) {
            dismissLoadingDialog();
            cancelWxUserInfoRequest();
            String message = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
            showToast(message);
            SunflowerHelper.reportError(activity, "0900005_09", "", "2", message);
        }

        @Override
        public void onStepCompleted(int laps, int totalLaps, PollingTask task) {
        }

        @Override
        public void onFinished(BaseResponse response, PollingTask task) {
            dismissLoadingDialog();
            cancelWxUserInfoRequest();
            User_loginResult result = (User_loginResult)response;
            if (response.requestSuccess()) {
                onLoginSuccess(result.userInfo);
                HashMap<String, String> map = new HashMap<String, String>(5);
                map.put("login_re", String.valueOf(fromType));
                SunflowerHelper.logEvent(activity, "0900005_08", map);
            } else {
                showToast(response.getMessage());
                SunflowerHelper.reportError(activity, "0900005_09", response.status, "1", response.getMessage());
            }
        }

        @Override
        public void onFailed(BaseResponse response, PollingTask task) {
            dismissLoadingDialog();
            cancelWxUserInfoRequest();
            String message = UVoiceApplication.getInstance().getString(R.string.network_timeout);
            showToast(message);
            SunflowerHelper.reportError(activity, "0900005_09", "", "2", message);
        }

        @Override
        public void onDelayChanged(int laps, long delay, PollingTask task) {
        }
    };

    /**
     * Checking both fields on each change keeps both clear buttons right, whichever field was
     * edited.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clearPhoneButton.setVisibility(phoneEdit.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
            clearPasswordButton.setVisibility(passwordEdit.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}

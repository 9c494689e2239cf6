/*
 * Drives the phone-number registration screen on top of RegisterBaseFragment. The base class
 * supplies the phone, SMS code and password fields; this subclass relabels them, checks that each
 * is filled, then sends a UserRegisterRequest while a cancellable loading dialog is shown. The
 * request's listener handles the result. A network or server failure becomes a toast plus an error
 * event. On success, the returned user is stored and bound to the FlowerCollector analytics user,
 * UVoiceService is notified, and the host activity finishes with RESULT_OK. At most one register
 * request is held at a time.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.entity.UserEntity;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request2.UserRegisterRequest;
import com.iflytek.uvoice.http.result.user.User_registerResult;
import com.iflytek.uvoice.service.UVoiceService;

import java.util.HashMap;

public class RegisterPage extends RegisterBaseFragment {
    /**
     * Passed in by the caller and only echoed as the login_re value of the page-open and
     * registration-success events; it does not change how registration is performed.
     */
    private int loginType;

    public RegisterPage(AnimationActivity activity, int loginType) {
        super(activity);
        this.loginType = loginType;
        // countryCode is a base-class field; this page sets "1", while ResetPasswordPage sets "2".
        countryCode = "1";
        HashMap<String, String> map = new HashMap<String, String>(5);
        map.put("login_re", String.valueOf(loginType));
        // Logged at construction, so it fires once per page instance, tagged with the login type.
        SunflowerHelper.logEvent(activity, "0901000_06", map);
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        // Closes the page session with an end event paired with the event logged in the
        // constructor.
        SunflowerHelper.onPageEnd(activity, "0901000_07", "0901000_06");
    }

    @Override
    public void setupViews() {
        // Relabels the shared base-class form for registration: the hints come from string
        // resources and the button label is fixed text.
        phoneEdit.setHint(R.string.caller_edit_hint_register);
        passwordEdit.setHint(R.string.password_edit_hint_register);
        registerButton.setText("注册");
    }

    @Override
    public CharSequence getTitle() {
        return "注册";
    }

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        LoadingDialog loadingDialog = (LoadingDialog) dialog;
        // Only a dialog carrying result code 1, the one doRegister shows, cancels the pending
        // request; other codes get just the base-class handling.
        switch (loadingDialog.getResultCode()) {
            case 1:
                cancelRegisterRequest();
                break;
        }
    }

    @Override
    public void onDialogAction(LoadingDialog dialog, int resultCode) {

    }

    @Override
    public void submitRegister() {
        // Validates the fields and sends the registration.
        submitRegistration();
    }

    /**
     * Reads the fields in the order phone, SMS code, password and stops at the first blank one,
     * sending nothing and showing no message here; the submit event is logged only once the
     * request has started.
     */
    private void submitRegistration() {
        String phone = getPhone();
        if (StringUtil.isBlank(phone)) {
            return;
        }
        String smsCode = getSmsCode();
        if (StringUtil.isBlank(smsCode)) {
            return;
        }
        String password = getPassword();
        if (StringUtil.isBlank(password)) {
            return;
        }

        doRegister(phone, smsCode, password);
        SunflowerHelper.logEvent(activity, "0901002_01");
    }

    private void doRegister(String phone, String smsCode, String password) {
        // Cancels and drops any earlier request first, so registerRequest always refers to the
        // request just started.
        cancelRegisterRequest();
        registerRequest = new UserRegisterRequest(registerCallback, phone, smsCode, password);
        registerRequest.start(activity);
        // dialog id 1 lets onCancel abort the running request
        showLoadingDialog(-1, true, 1);
    }

    private void cancelRegisterRequest() {
        if (registerRequest != null) {
            registerRequest.cancelRequest();
            registerRequest = null;
        }
    }

    /**
     * The request in flight, or null after cancelRegisterRequest has run or before any submit.
     */
    private UserRegisterRequest registerRequest;

    private RequestListener registerCallback = new RequestListener() {

        @Override
        public void onResponse(Response response, int errCode) {
            // errCode 1 and 2 are transport failures, handled alike apart from the message text;
            // any other value means a User_registerResult arrived, and the outcome depends on its
            // requestSuccess flag.
            if (errCode == 1) {
                dismissLoadingDialog();
                String msg = UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
                showToast(msg);
                // Network failures are reported with an empty status and category "2", while
                // server rejections below pass the server's status and category "1".
                SunflowerHelper.reportError(activity, "0901003_09", "", "2", msg);
            } else if (errCode == 2) {
                dismissLoadingDialog();
                String msg = UVoiceApplication.getInstance().getString(R.string.network_timeout);
                showToast(msg);
                SunflowerHelper.reportError(activity, "0901003_09", "", "2", msg);
            } else {
                User_registerResult result = (User_registerResult) response;
                if (result.requestSuccess()) {
                    HashMap<String, String> map = new HashMap<String, String>(5);
                    map.put("login_re", String.valueOf(loginType));
                    SunflowerHelper.logEvent(activity, "0901003_08", map);
                    // The loading dialog is not dismissed on this path; onRegisterSuccess finishes
                    // the activity right after.
                    onRegisterSuccess(result);
                } else {
                    dismissLoadingDialog();
                    String msg = result.getMessage();
                    showToast(msg);
                    SunflowerHelper.reportError(activity, "0901003_09", result.status, "1", result.getMessage());
                }
            }
        }
    };

    /**
     * Persists the returned user first, then binds analytics and notifies UVoiceService of both
     * login and account change, and finally hands RESULT_OK with login_success=true back to the
     * activity that started the host.
     */
    private void onRegisterSuccess(User_registerResult result) {
        UserManager userInfo = UserManager.getInstance();
        userInfo.saveUserInfo(activity, result.userInfo);
        bindSunflowerUser(result.userInfo);
        UVoiceService.onUserLogin(activity);
        UVoiceService.onAccountChanged(activity);
        Intent data = new Intent();
        data.putExtra("login_success", true);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void onSmsCodeRequested(String text) {
        // Only logs an analytics event; the text argument is not used.
        SunflowerHelper.logEvent(activity, "0901001_01");
    }

    /**
     * Copies id, phone, user type and nickname into a UserEntity and binds it to FlowerCollector
     * under the Register state, then flushes immediately, before the activity finishes.
     */
    private void bindSunflowerUser(UserInfo info) {
        UserEntity userEntity = new UserEntity();
        userEntity.setuId(info.id);
        userEntity.setUNumber(info.phone);
        userEntity.setUtype(String.valueOf(info.u_type));
        userEntity.setuName(info.nickname);
        FlowerCollector.bindUser(activity.getApplicationContext(), FlowerCollector.UserState.Register,userEntity);
        FlowerCollector.flush(activity.getApplicationContext());
    }
}

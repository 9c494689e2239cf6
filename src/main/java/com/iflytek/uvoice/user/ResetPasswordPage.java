/*
 * Runs the password-reset screen on the same RegisterBaseFragment form as registration. Once the
 * phone, SMS code and password fields are all non-blank, it sends a UserResetPwdRequest and shows
 * a loading dialog that can cancel it. The listener always dismisses the dialog first. It then
 * shows a network or timeout toast, shows the server's message on rejection, or finishes the host
 * activity with RESULT_OK on success. Unlike the registration page, it logs no analytics and
 * passes no extras back.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.http.request2.UserResetPwdRequest;

public class ResetPasswordPage extends RegisterBaseFragment {

    public ResetPasswordPage(AnimationActivity activity) {
        super(activity);
        countryCode = "2";
    }

    @Override
    public void setupViews() {
        phoneEdit.setHint(R.string.caller_edit_hint_resetpassword);
        passwordEdit.setHint(R.string.password_edit_hint_resetpassword);
        // The base class's register button serves as the confirm button of this form.
        registerButton.setText("确定");
    }

    @Override
    public CharSequence getTitle() {
        return "重置密码";
    }

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        LoadingDialog loadingDialog = (LoadingDialog) dialog;
        // Result code 1 marks the dialog shown by doReset, so cancelling that dialog aborts the
        // pending reset request and clears the field.
        switch (loadingDialog.getResultCode()) {
            case 1:
                cancelResetRequest();
                break;
        }
    }

    @Override
    public void onDialogAction(LoadingDialog dialog, int resultCode) {

    }

    @Override
    public void submitRegister() {
        submitReset();
    }

    /**
     * Stops at the first blank field without sending a request or showing a message from this
     * method.
     */
    private void submitReset() {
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
        doReset(phone, smsCode, password);
    }

    private void doReset(String phone, String smsCode, String password) {
        // Kept in resetRequest so cancelResetRequest can reach it when the dialog is cancelled.
        resetRequest = new UserResetPwdRequest(resetCallback, phone, smsCode, password);
        resetRequest.start(activity);
        // dialog id 1 lets onCancel abort the running request
        showLoadingDialog(-1, true, 1);
    }

    private void cancelResetRequest() {
        if (resetRequest != null) {
            resetRequest.cancelRequest();
            resetRequest = null;
        }
    }

    private UserResetPwdRequest resetRequest;

    private RequestListener resetCallback = new RequestListener() {

        @Override
        public void onResponse(Response response, int errCode) {
            // Dismissing before branching means every outcome, failures included, closes the
            // dialog.
            dismissLoadingDialog();
            if (errCode == 1) {
                showToastById(R.string.network_exception_retry_later);
            } else if (errCode == 2) {
                showToastById(R.string.network_timeout);
            } else {
                // Only the generic success flag and message are read; the reset response carries
                // no user data used here.
                BaseResponse result = (BaseResponse) response;
                if (result.requestSuccess()) {
                    finishWithResult();
                } else {
                    showToast(result.getMessage());
                }
            }
        }
    };

    /**
     * Closes the page with RESULT_OK.
     */
    private void finishWithResult() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Nothing happens here, unlike the registration page, which logs an event.
     */
    @Override
    public void onSmsCodeRequested(String text) {

    }
}

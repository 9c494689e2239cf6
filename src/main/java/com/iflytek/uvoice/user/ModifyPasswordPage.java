/*
 * Lets the user change the password. onClick validates both fields, starts a UserUpdatePwdRequest
 * and shows a loading dialog; onResponse closes that dialog and either finishes the activity with
 * RESULT_OK or shows an error toast. The updateRequest field holds the single pending request, and
 * it is cleared when a response arrives, when the dialog cancel callback fires, and before a new
 * request starts.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.InputHelper;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.http.request2.UserUpdatePwdRequest;

/**
 * 修改密码：原密码和新密码，成功后以RESULT_OK关闭
 */
public class ModifyPasswordPage extends ActivityDelegate implements View.OnClickListener, RequestListener {
    private EditText oldPasswordEdit;
    private EditText passwordEdit;
    private View confirmButton;
    private UserUpdatePwdRequest updateRequest;

    public ModifyPasswordPage(AnimationActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.modifypassword_layout, null);
        oldPasswordEdit = (EditText) view.findViewById(R.id.old_password_edit);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        // Only the new-password field gets the shared password-input setup; the old-password field
        // stays as inflated.
        InputHelper.setupPasswordEdit(activity, passwordEdit);
        confirmButton = view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        return view;
    }

    @Override
    public CharSequence getTitle() {
        return activity.getString(R.string.modify_password);
    }

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Dialog cancel callback from the base delegate; it cancels and forgets any pending update
     * request.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        cancelUpdateRequest();
    }

    @Override
    public void onClick(View v) {
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // Checks run in order and stop at the first failure. Values are trimmed first, so a field
        // holding only spaces counts as blank, and a new password of 5 characters such as "abcde"
        // is rejected while "abcdef" passes the length check.
        if (StringUtil.isBlank(oldPassword)) {
            showToastById(R.string.please_input_password);
        } else if (StringUtil.isBlank(password)) {
            showToastById(R.string.please_set_password);
        } else if (password.length() < 6) {
            showToastById(R.string.please_input_enough_password_set);
        } else {
            // Any earlier request is cancelled first, so at most one update is tracked at a time.
            cancelUpdateRequest();
            updateRequest = new UserUpdatePwdRequest(this, oldPassword, password);
            updateRequest.start(activity);
            showLoadingDialog(-1, true, 0);
        }
    }

    private void cancelUpdateRequest() {
        if (updateRequest != null) {
            updateRequest.cancelRequest();
            updateRequest = null;
        }
    }

    @Override
    public void onResponse(Response response, int errType) {
        dismissLoadingDialog();
        updateRequest = null;
        // errType 1 and 2 map to the network-error and timeout toasts; any other value is treated
        // as a real response and cast to BaseResponse.
        if (errType == 1) {
            showToastById(R.string.network_exception_retry_later);
        } else if (errType == 2) {
            showToastById(R.string.network_timeout);
        } else {
            BaseResponse result = (BaseResponse) response;
            if (result.requestSuccess()) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                showToast(result.getMessage());
            }
        }
    }
}

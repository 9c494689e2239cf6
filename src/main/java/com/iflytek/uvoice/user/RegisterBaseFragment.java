/*
 * Abstract base for registration screens. It inflates the form, validates the phone number, SMS
 * code and password, and runs the SMS code send with a 60-second resend countdown. Subclasses
 * supply setupViews, which runs at the end of createView, onSmsCodeRequested and submitRegister.
 * They can read input through getPhone, getSmsCode and getPassword, each of which shows a toast
 * and returns null on bad input. A tap on the send button sends the request under a loading
 * dialog. smsListener then either starts a timer whose ticks are posted to the UI thread or resets
 * the button.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.http.request2.UserSendSmsRequest;
import com.iflytek.common.util.InputHelper;

import java.util.Timer;
import java.util.TimerTask;

public abstract class RegisterBaseFragment extends ActivityDelegate implements View.OnClickListener {
    protected EditText phoneEdit;
    protected EditText codeEdit;
    protected TextView sendCodeButton;
    protected EditText passwordEdit;
    protected TextView registerButton;
    /**
     * The timer's thread calls updateCountdown once a second; it is cancelled in resetSendButton
     * and onDestroyed.
     */
    protected Timer countdownTimer;
    private TimerTask countdownTask;
    private UserSendSmsRequest smsRequest;
    /**
     * Seconds left before the send button comes back; it is decremented only on the UI thread and
     * reset to 60 by each startCountdown.
     */
    private int countdown = 60;
    /**
     * Sent with every SMS request; subclasses may change it.
     */
    protected String countryCode = "1";

    public RegisterBaseFragment(AnimationActivity paramActivity) {
        super(paramActivity);
    }

    @Override
    protected View createView() {
        View localView = LayoutInflater.from(activity).inflate(R.layout.register_layout, null);
        this.phoneEdit = ((EditText) localView.findViewById(R.id.caller_edit));
        this.codeEdit = ((EditText) localView.findViewById(R.id.smscode_edit));
        this.sendCodeButton = ((TextView) localView.findViewById(R.id.sendsmscode));
        this.passwordEdit = ((EditText) localView.findViewById(R.id.password_edit));
        InputHelper.setupPasswordEdit(this.activity, this.passwordEdit);
        this.registerButton = ((TextView) localView.findViewById(R.id.regitserbtn));

        this.sendCodeButton.setOnClickListener(this);
        this.registerButton.setOnClickListener(this);
        // setupViews runs only after every field above is assigned, so subclasses can use them
        // there.
        setupViews();
        return localView;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        // Only result code 0 from the loading dialog cancels the pending SMS request; other codes
        // leave it running.
        int code = ((LoadingDialog) paramDialogInterface).getResultCode();
        switch (code) {
            case 0:
                this.cancelSmsRequest();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogAction(LoadingDialog paramLoadingDialog, int paramInt) {

    }

    @Override
    public void onClick(View paramView) {
        if (paramView == this.registerButton)
            submitRegister();
        else if (paramView == this.sendCodeButton)
            requestSmsCode();
    }

    private void requestSmsCode() {
        String str = getPhone();
        // A null phone means validation failed and a toast was already shown. onSmsCodeRequested
        // runs right after the request starts, before any response.
        if (str != null) {
            sendSmsRequest(str);
            onSmsCodeRequested(str);
        }
    }

    protected String getPhone() {
        String phone = this.phoneEdit.getText().toString().trim();

        // Only the length is checked, after trimming the ends: "13800000000" passes, while "138
        // 0000 0000" has 13 characters and is rejected.
        if (phone == null || phone.length() != 11) {
            showToastById(R.string.please_input_correct_phonenum);
            phone = null;
        }
        return phone;
    }

    protected String getSmsCode() {
        String str = this.codeEdit.getText().toString().trim();
        if (StringUtil.isBlank(str)) {
            showToastById(R.string.please_input_correct_randomcode);
            str = null;
        }
        return str;
    }

    protected String getPassword() {
        String password = this.passwordEdit.getText().toString().trim();
        if (StringUtil.isBlank(password)) {
            showToastById(R.string.please_set_password);
            password = null;
        } else if (password.length() < 6) {
            showToastById(R.string.please_input_enough_password_set);
            password = null;
        }
        return password;
    }

    private void sendSmsRequest(String paramString) {
        // Any earlier request is cancelled and dropped before the new one starts.
        cancelSmsRequest();
        smsRequest = new UserSendSmsRequest(smsListener, paramString, countryCode);
        smsRequest.start(activity);
        showLoadingDialog(-1, true, 0);
    }

    private void cancelSmsRequest() {
        if (smsRequest != null) {
            smsRequest.cancelRequest();
            smsRequest = null;
        }
    }

    private RequestListener smsListener = new RequestListener() {
        @Override
        public void onResponse(Response paramResponse, int paramInt) {
            dismissLoadingDialog();
            // Error type 1 gives the network-exception toast and 2 the timeout toast; any other
            // value is treated as a server reply and cast to BaseResponse.
            if (paramInt == 1)
                showToastById(R.string.network_exception_retry_later);
            else if (paramInt == 2)
                showToastById(R.string.network_timeout);
            else {
                BaseResponse localBaseResponse = (BaseResponse) paramResponse;
                if (localBaseResponse.requestSuccess()) {
                    showToastById(R.string.sendsmscode_success);
                    startCountdown();
                } else {
                    showToast(localBaseResponse.getMessage());
                    resetSendButton();
                }
            }
        }
    };

    private void updateCountdown() {
        // Timer ticks arrive on a background thread, so the button is only touched through
        // uiHandler.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // The text is shown before the decrement. The first tick shows "60s" and the
                // sixtieth shows "1s". The next tick finds 0 and resets the button, about 60
                // seconds after the start.
                if (countdown > 0) {
                    sendCodeButton.setText(String.format("%ss", new Object[] {String.valueOf(countdown)}));
                    countdown = (-1 + countdown);
                } else if (countdown == 0) {
                    resetSendButton();
                }
            }
        });
    }

    private void startCountdown() {
        // Clears any old code and disables the button before the first tick.
        this.codeEdit.setText("");
        this.sendCodeButton.setClickable(false);
        this.countdown = 60;
        this.countdownTimer = new Timer();
        this.countdownTask = new TimerTask() {
            public void run() {
                updateCountdown();
            }
        };
        // The first tick runs at once, and later ticks follow every 1000 ms.
        this.countdownTimer.schedule(this.countdownTask, 0L, 1000L);
    }

    /**
     * Cancels both the task and the timer; a cancelled Timer cannot take new tasks, so
     * startCountdown builds a fresh one each time.
     */
    private void resetSendButton() {
        this.sendCodeButton.setText("重新获取");
        this.sendCodeButton.setClickable(true);
        if (this.countdownTask != null)
            this.countdownTask.cancel();
        if (this.countdownTimer != null)
            this.countdownTimer.cancel();
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        // Stops the timer so no tick is posted once the delegate is destroyed.
        if (this.countdownTimer != null)
            this.countdownTimer.cancel();
    }

    /**
     * Receives the validated phone number right after the SMS request is sent.
     */
    public abstract void onSmsCodeRequested(String paramString);

    public abstract void setupViews();

    public abstract void submitRegister();
}

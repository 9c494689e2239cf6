/*
 * Shows the recharge page through a RechargeTab delegate, passing the "forconsumption" intent
 * flag, which is false when absent. The right title button leads to the recharge record.
 * Logged-out users go to MatrixLoginActivity first with request code 4, and a RESULT_OK return
 * then opens the record page automatically.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.user.UserManager;

/**
 * 充值Activity
 */
public class RechargeActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightNavLabel.setText(R.string.recharge_record);//充值记录
    }

    @Override
    protected int getLayoutId() {
        return 2;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        return new RechargeTab(this, getIntent().getBooleanExtra("forconsumption", false));
    }

    @Override
    protected void onRightNavClick() {
        if (UserManager.getInstance().isLoggedIn()) {
            openRechargeRecord();
        } else {
            Intent intent = new Intent(this, MatrixLoginActivity.class);
            startActivityWithAnim(intent, 4, R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    /**
     * 打开充值记录页
     */
    private void openRechargeRecord(){
        Intent intent = new Intent(this, RechargeRecordActivity.class);
        startActivityWithAnim(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login started from onRightNavClick uses code 4; a cancelled login leaves the
        // user on this page.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                openRechargeRecord();
            }
        }
    }

}

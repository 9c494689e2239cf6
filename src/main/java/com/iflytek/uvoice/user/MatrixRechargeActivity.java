/*
 * Shows the recharge page through a RechargeTab delegate under a common title bar, whose right
 * button opens the recharge record. Opening the record needs a login. Without one, the login
 * screen is started with request code 4, and onActivityResult opens the record only when that
 * request comes back with RESULT_OK.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.BaseActivity;
import com.iflytek.domain.user.UserManager;
import com.iflytek.uvoice.helper.SunflowerHelper;

/**
 * 充值界面
 */
public class MatrixRechargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_title_layout);
        setTitle("充值");
        setTitleBackground(R.drawable.recharge_title_bg);
        setRightNav(getString(R.string.recharge_record), rightNavClickListener);

        // The forconsumption extra is false when absent and is passed unchanged to the tab.
        setPageDelegate(new RechargeTab(this, getIntent().getBooleanExtra("forconsumption", false)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SunflowerHelper.logEvent(this, "FT06002");
    }

    /**
     * 导航栏点击回调
     */
    private ViewClickCallback rightNavClickListener = new ViewClickCallback() {

        @Override
        public void onNavClick(View view) {
            // 充值记录入口
            onRechargeClick();
        }
    };

    /**
     * 打开充值记录，未登录时先登录
     */
    private void onRechargeClick() {
        if (UserManager.getInstance().isLoggedIn()) {
            openRechargeRecord();
        } else {
            Intent loginIntent = new Intent(this, MatrixLoginActivity.class);
            // Request code 4 is what onActivityResult matches, so both must change together.
            startActivityWithAnim(loginIntent, 4, R.anim.push_left_in,
                    R.anim.push_right_out);
        }
    }

    private void openRechargeRecord() {
    	Intent intent = new Intent(this, RechargeRecordActivity.class);
        startActivityWithAnim(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login or any other request code leaves the user on the recharge page.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            openRechargeRecord();
        }
    }
}

/*
 * Title-bar activity whose content comes entirely from the RechargeRecordDelegate; it returns
 * layout id 0 and does nothing on the right navigation click.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * 充值记录界面
 */
public class RechargeRecordActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        return new RechargeRecordDelegate(this);
    }

    @Override
    protected void onRightNavClick() {
    }
}

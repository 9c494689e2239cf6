/*
 * Title-bar activity whose content comes entirely from the ResetPasswordPage delegate; it returns
 * layout id 0 and does nothing on the right navigation click.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * 重置密码：宿主ResetPasswordPage
 */
public class ResetPasswordActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        return new ResetPasswordPage(this);
    }

    @Override
    protected void onRightNavClick() {
    }
}

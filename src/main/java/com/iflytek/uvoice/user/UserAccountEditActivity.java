/*
 * Title-bar activity whose content comes entirely from the UserAccountEditPage delegate; it
 * returns layout id 0 and does nothing on the right navigation click.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * 编辑资料：宿主UserAccountEditPage
 */
public class UserAccountEditActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        return new UserAccountEditPage(this);
    }

    @Override
    protected void onRightNavClick() {
    }
}

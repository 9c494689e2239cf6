/*
 * Title-bar activity whose content comes entirely from the ModifyPasswordPage delegate; it returns
 * layout id 0 and does nothing on the right navigation click.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * 修改密码：宿主ModifyPasswordPage
 */
public class ModifyPasswordActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        return new ModifyPasswordPage(this);
    }

    @Override
    protected void onRightNavClick() {
    }
}

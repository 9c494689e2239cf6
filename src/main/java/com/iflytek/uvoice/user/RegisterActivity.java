/*
 * Title-bar activity that hosts RegisterPage and passes it the int extra fromtype from the
 * launching intent, or 0 when that extra is absent; it returns layout id 0 and ignores the right
 * navigation click.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * 注册：宿主RegisterPage，来源类型fromtype原样交给它
 */
public class RegisterActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        return new RegisterPage(this, getIntent().getIntExtra("fromtype", 0));
    }

    @Override
    protected void onRightNavClick() {
    }
}

/*
 * Title-bar activity whose content comes entirely from the RecommendCodeTab delegate; it returns
 * layout id 0 and does nothing on the right navigation click.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * 填写推荐码：宿主RecommendCodeTab
 */
public class RecommendCodeActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        return new RecommendCodeTab(this);
    }

    @Override
    protected void onRightNavClick() {
    }
}

/*
 * Title-bar activity whose content comes entirely from the RecommendRewardView delegate; it
 * returns layout id 0 and does nothing on the right navigation click.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * 奖励查看：宿主RecommendRewardView
 */
public class RecommendRewardActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        return new RecommendRewardView(this);
    }

    @Override
    protected void onRightNavClick() {
    }
}

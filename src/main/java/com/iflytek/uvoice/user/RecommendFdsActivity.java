/*
 * Shows the recommend-friends page through a RecommendFdsView delegate. The right title button is
 * labelled for reward rules and opens a RewardRuleDialog loaded with the reward_rule_url string.
 */
package com.iflytek.uvoice.user;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.controlview.dialog.RewardRuleDialog;

/**
 * 推荐好友页
 */
public class RecommendFdsActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightNavLabel.setText("奖励规则");
        // Both side margins of the title are set to 75 dp, converted to pixels for this screen's
        // density, so it keeps equal space on each side.
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleContentView.getLayoutParams();
        titleLayoutParams.rightMargin = DensityUtils.dpToPx(75.0F, this);
        titleLayoutParams.leftMargin = DensityUtils.dpToPx(75.0F, this);
        titleContentView.setLayoutParams(titleLayoutParams);
    }

    @Override
    protected int getLayoutId() {
        return 2;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        return new RecommendFdsView(this);
    }

    @Override
    protected void onRightNavClick() {
        RewardRuleDialog rewardRuleDialog = new RewardRuleDialog(this,this,getString(R.string.reward_rule_url));
        rewardRuleDialog.show();
    }

}

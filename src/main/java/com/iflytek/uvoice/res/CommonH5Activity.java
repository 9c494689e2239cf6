/*
 * A titled web page built from the link_url and title extras. righttv_text, when not blank,
 * replaces the right label, and right_action controls both the layout value and whether the right
 * label opens feedback.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.uvoice.user.settings.FeedbackActivity;

/**
 * 通用网页：link_url、title；right_action为2（反馈）或3（留言）时右侧显示righttv_text，点击进入意见反馈。
 */
public class CommonH5Activity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rightText = getIntent().getStringExtra("righttv_text");
        if (StringUtil.isNotBlank(rightText)) {
            rightNavLabel.setText(rightText);
        }
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        Intent intent = getIntent();
        return new H5Page(this, intent.getStringExtra("title"), intent.getStringExtra("link_url"));
    }

    @Override
    protected int getLayoutId() {
        // Any positive right_action selects 2, while only 2 and 3 react to clicks; for example 1
        // gives layout 2 but clicks do nothing.
        return getIntent().getIntExtra("right_action", 0) > 0 ? 2 : 0;
    }

    @Override
    protected void onRightNavClick() {
        int action = getIntent().getIntExtra("right_action", 0);
        // Both values open the same FeedbackActivity.
        if (action == 2 || action == 3) {
            startActivityWithAnim(new Intent(this, FeedbackActivity.class));
        }
    }
}

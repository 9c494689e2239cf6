/*
 * Reads the video template, tag, price list and pre-login flag from the intent and hands them to a
 * VideoPayFragment delegate; without a template no delegate is created.
 */
package com.iflytek.uvoice.create.video;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.http.result.Video_price_listResult;

/**
 * 服务端合成模板的制作：选价格档、选择付费方式并下单支付（VideoPayFragment）
 */
public class VideoCreateActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        VideoTemplate template = (VideoTemplate) getIntent().getSerializableExtra("videotemplate");
        if (template == null) {
            return null;
        }
        // pre_login defaults to false when the extra is absent; the tag and the price list are
        // null if their extras are missing.
        return new VideoPayFragment(this, template,
                (Tag) getIntent().getSerializableExtra("video_prog"),
                (Video_price_listResult) getIntent().getSerializableExtra("priceresult"),
                null, getIntent().getBooleanExtra("pre_login", false));
    }

    @Override
    protected void onRightNavClick() {
    }
}

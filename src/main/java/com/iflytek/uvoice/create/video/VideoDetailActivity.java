/*
 * Chooses the page for a video template from the intent extras. A template_type of "1" builds a
 * VideoCreatePage and "0" builds a VideoTemplateDetailPage; both get the template, the program
 * tag, the root layout and the needrequest flag, which defaults to true. Configuration changes are
 * passed to whichever page was built, along with the title layout.
 */
package com.iflytek.uvoice.create.video;

import android.content.res.Configuration;

import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.res.AbstractVideoPlayer;

public class VideoDetailActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {

        VideoTemplate template = (VideoTemplate) getIntent().getSerializableExtra("video_template");
        Tag videoProg = (Tag) getIntent().getSerializableExtra("video_prog");
        AbstractVideoPlayer page = null;
        if (template != null) {
            if ("1".equals(template.template_type)) {
                page = new VideoCreatePage(this, videoProg, template, getRootLayout(), getIntent().getBooleanExtra("needrequest", true));
            } else if ("0".equals(template.template_type)) {
                page = new VideoTemplateDetailPage(this, videoProg, template, getRootLayout(), getIntent().getBooleanExtra("needrequest", true));
            }
        }
        // A missing template or any other type value returns null, so no page delegate is set.
        return page;
    }

    @Override
    protected void onRightNavClick() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each page type has its own config-change method, so the delegate's type is checked
        // before casting.
        if (pageDelegate instanceof VideoTemplateDetailPage) {
            ((VideoTemplateDetailPage) pageDelegate).onConfigChanged(newConfig, titleLayout);
        } else if (pageDelegate instanceof VideoCreatePage) {
            ((VideoCreatePage) pageDelegate).onConfigurationChanged(newConfig, titleLayout);
        }
    }


}

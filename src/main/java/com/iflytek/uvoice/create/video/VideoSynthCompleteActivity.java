/*
 * Builds the page shown after a video has been generated. The title bar and divider are painted
 * black, and then a SynthCompleteView is created from the intent's program tag, template,
 * generated-video path, price result, upload path and URL. The view is built only when a template
 * and a non-blank path are present; otherwise the delegate is null. Configuration changes are
 * passed to that view together with the title layout.
 */
package com.iflytek.uvoice.create.video;

import android.content.Intent;
import android.content.res.Configuration;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.http.result.Video_price_listResult;

public class VideoSynthCompleteActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected ActivityDelegate createPageDelegate() {
        // Painted before the intent is checked, so the black title appears even when no page is
        // built.
        getTitleLayout().setBackgroundColor(this.getResources().getColor(R.color.black));
        dividerLine.setBackgroundColor(this.getResources().getColor(R.color.black));
        SynthCompleteView synthCompleteview = null;
        Intent intent = getIntent();
        if (intent != null) {
            Tag videoProg = (Tag) intent.getSerializableExtra("name_videoprog");
            VideoTemplate tempLate = (VideoTemplate) intent.getSerializableExtra("name_videotemplate");
            Video_price_listResult result = (Video_price_listResult) intent.getSerializableExtra("name_video_price_result");
            String path = intent.getStringExtra("name_genvideo_path");
            String localUploadPath = intent.getStringExtra("name_upload_video_path");
            String url = intent.getStringExtra("name_upload_video_url");
            // The program tag, price result, upload path and URL may each be null and are passed
            // on unchanged.
            if (tempLate != null && StringUtil.isNotBlank(path)) {
                synthCompleteview = new SynthCompleteView(this,
                        videoProg, tempLate, path, result, localUploadPath, url);
            }
        }
        return synthCompleteview;
    }

    @Override
    protected void onRightNavClick() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pageDelegate instanceof SynthCompleteView) {
            ((SynthCompleteView) pageDelegate).onConfigChanged(newConfig, titleLayout);
        }
    }
}

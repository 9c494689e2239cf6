/*
 * Shows the playback page for one work. The work comes from a serialized extra or, when that is
 * absent, is built as a Works holding only the id read from the intent's data URI and marked as
 * lacking details. The title is the work's name when one is passed in and a fixed label otherwise.
 * After a gray background and a back button that finishes the activity are set up, a WorksPlayView
 * for the work becomes the delegate, and each resume logs a page event.
 */
package com.iflytek.uvoice.res;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.BaseTitleActivity2;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.helper.SunflowerHelper;

public class MyWorksDetailActivity extends BaseTitleActivity2 {
    private WorksPlayView worksPlayView;

    @Override
    @SuppressLint("LongLogTag")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_layout);
        BaseWorks worksInfo = (BaseWorks) getIntent().getSerializableExtra("works");
        if (worksInfo == null) {
            setTitleText("作品详情");
            Uri targetUri = getIntent().getData();
            String targetId = null;
            if (targetUri != null) {
                targetId = targetUri.getQueryParameter("id");
                if (targetId == null) {
                    String scheme = targetUri.getScheme() + "://";//id不在query中时，将scheme之后的内容作为query重新解析
                    String pattern = scheme + "query?" + targetUri.toString().substring(scheme.length());
                    targetUri = Uri.parse(pattern);
                    targetId = targetUri.getQueryParameter("id");
                }
            }
            Log.d("worksdetail", "workId:" + targetId);
            if (StringUtil.isNotBlank(targetId)) {
                worksInfo = new Works();
                ((Works) worksInfo).works_id = targetId;
                // mHasInfo false marks a work where only the id is filled in.
                worksInfo.mHasInfo = false;
            }
            if (worksInfo == null) {
                // Returns before the background, the back click and the delegate are set up.
                return;//没有ID则返回
            }
        } else {
            Log.d("SampleSoundWorksPlayActivity", "样音：" + worksInfo.getWorksName());
            setTitleText(worksInfo.getWorksName());
        }

        applyGrayBackground();
        setupBackClick();
        worksPlayView = new WorksPlayView(this, worksInfo, null);
        setDelegate(worksPlayView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SunflowerHelper.logEvent(this, "FT06009");
    }

    private void applyGrayBackground() {
        // Both helpers do nothing when the base class has not provided the view.
        if (rootLayout != null) {
            rootLayout.setBackgroundResource(R.drawable.activity_gray_bg);
        }
    }

    private void setupBackClick() {
        if (leftNav != null) {
            leftNav.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MyWorksDetailActivity.this.finish();
                }
            });
        }
    }
}

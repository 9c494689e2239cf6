/*
 * Opens the virtual anchor detail page for a list of speakers and a start index taken from intent
 * extras. When the extra list is missing or empty, it falls back to a single speaker whose number
 * comes from the "id" in the intent's data URI. The list, the index and a flag for selection from
 * the editor are passed to a VirtualAnchorDetailPage, which becomes the page delegate.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.BaseActivity;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.helper.SunflowerHelper;

import java.util.ArrayList;

public class MatrixVirtualAnchorDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.virtual_anchor_title_layout);

        ArrayList<Speaker> speakers = null;
        Intent intent = getIntent();
        speakers = (ArrayList<Speaker>) intent.getSerializableExtra("speakers");//先检测列表
        int index = intent.getIntExtra("index", 0);
        if (speakers == null || speakers.isEmpty()) {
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
            if (StringUtil.isNotBlank(targetId)) {
                speakers = new ArrayList<Speaker>();
                Speaker speaker = new Speaker();
                speaker.speaker_no = targetId;
                speakers.add(speaker);
                // The built speaker carries only its number, and it is the only entry, so the
                // index resets to 0.
                index = 0;
            }
            if (speakers == null || speakers.isEmpty()) {
                // With neither extras nor an id, the activity stays open with only its layout and
                // no page delegate.
                return;//没有ID则返回
            }
        }

        boolean selectFromEdit = intent.getBooleanExtra("forselectanchor", false);
        pageDelegate = new VirtualAnchorDetailPage(this, speakers, index, selectFromEdit);
        setPageDelegate(pageDelegate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SunflowerHelper.logEvent(this, "FT02003");
    }
}

/*
 * Builds one speaker row from a layout and fills it from a Speaker in bindData: name, avatar,
 * formatted use count and a tag line. The avatar gets a placeholder first, and a blank image URL
 * shows the placeholder drawable directly instead of loading. The tag line is picked by row
 * position from six fixed phrases, clamped so rows past the sixth repeat the last phrase.
 */
package com.iflytek.uvoice.biz.home.ui.view;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.NumberFormatter;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.common.recyclerview.DataBinder;
import com.iflytek.uvoice.common.recyclerview.ItemData;

@Keep
public class SpeakerItemView extends FrameLayout implements DataBinder<Speaker> {

    public View mMakeBtn;
    private TextView mSpeakerName;
    private TextView mUserCount;
    private SimpleDraweeView mSimpleDraweeView;
    private TextView mTagText;

    /**
     * Six fixed tag phrases, indexed by row position through getTagText.
     */
    private String mTags[] = {
        "人气飙升 · 广告王牌",
        "配音新秀 · 效果优质",
        "热门主播 · 大家都用",
        "畅销利器 · 配音优质",
        "广告促销 · 畅销王牌",
        "热门广告 · 优质主播"
    };

    public SpeakerItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_home_speaker_item, this);

        mSpeakerName = (TextView) findViewById(R.id.speaker_name);
        mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.header_img);
        mMakeBtn = findViewById(R.id.btn_make);
        mUserCount = (TextView) findViewById(R.id.use_count);
        mTagText = (TextView) findViewById(R.id.tag_text);

    }


    @Override
    public void bindData(Speaker data, ItemData ld, int position) {
        mSpeakerName.setText(data.speaker_name);

        // Set on each bind so the placeholder shows while the URL loads.
        mSimpleDraweeView
            .getHierarchy()
            .setPlaceholderImage(R.drawable.auther_img);

        // A blank URL skips loading and shows the placeholder drawable itself.
        if (StringUtil.isNotBlank(data.img_url)) {
            ImageLoader.load((DraweeView) mSimpleDraweeView, data.img_url);
        } else {
            mSimpleDraweeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.auther_img));
        }

        mSimpleDraweeView.setBackgroundResource(R.drawable.author_head_bg);

        mUserCount.setText(NumberFormatter.formatNumericString(data.used_times));

        mTagText.setText(getTagText(position));
    }

    private String getTagText(int i)
    {
        int pos = i;
        // Clamps into 0..5, so position 9 gives index 5 (the last phrase) and -1 gives index 0.
        if (pos < 0) {
            pos = 0;
        } else if (pos > (mTags.length-1)) {
            pos = mTags.length-1;
        }
        return mTags[pos];

    }

}

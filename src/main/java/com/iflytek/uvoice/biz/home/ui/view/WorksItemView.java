/*
 * Builds one works row from a layout and fills it from a Works in bindData: title, speaker name,
 * use count and avatar. The avatar gets a placeholder first and then loads from img_url. A blank
 * URL shows the placeholder drawable directly, the same path the speaker row uses.
 */
package com.iflytek.uvoice.biz.home.ui.view;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.NumberFormatter;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.common.recyclerview.DataBinder;
import com.iflytek.uvoice.common.recyclerview.ItemData;

@Keep
public class WorksItemView extends FrameLayout implements DataBinder<Works> {

    private TextView mWorksTitle;
    private TextView mAnchorName;
    private TextView mUseCount;
    private SimpleDraweeView mSimpleDraweeView;

    public WorksItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_home_works_item_layout, this);

        mWorksTitle = (TextView) findViewById(R.id.works_title);
        mAnchorName = (TextView) findViewById(R.id.author_name);
        mUseCount = (TextView) findViewById(R.id.use_count);
        mSimpleDraweeView = (SimpleDraweeView)findViewById(R.id.header_img);


    }


    @Override
    public void bindData(Works data, ItemData ld, int position) {
        mWorksTitle.setText(data.works_name);
        mAnchorName.setText(data.speaker_name);
        // Formats used_times_int through formatIntWan and appends the fixed suffix text directly
        // after the number.
        mUseCount.setText(NumberFormatter.formatIntWan(data.used_times_int)+"次使用");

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

    }


}

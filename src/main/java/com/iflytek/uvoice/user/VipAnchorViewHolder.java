/*
 * Binds one VIP anchor row. It shows the speaker's picture and name, and stores the Speaker as the
 * row view's tag so that the single click listener passed in can tell which speaker was tapped.
 */
package com.iflytek.uvoice.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;

/**
 * 会员主播：头像和名字，点击交给共用的监听者，行的tag为主播
 */
public class VipAnchorViewHolder extends CommonRecyclerViewHolder<Speaker> {
    private final SimpleDraweeView avatar;
    private final TextView name;

    public VipAnchorViewHolder(ViewGroup parent, View.OnClickListener listener) {
        super(parent, R.layout.vip_anchor_item);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.name);
        itemView.setOnClickListener(listener);
    }

    @Override
    protected void onBindItem(Speaker item) {
        // The tag is set on every bind so that the shared listener reads the speaker this row
        // shows now, not one bound to it earlier.
        itemView.setTag(item);
        avatar.setImageURI(item.img_url);
        name.setText(item.speaker_name);
    }
}

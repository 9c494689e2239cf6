/*
 * Shows one topic card (icon, name, description) from a Banner inside the horizontal category
 * list. The positioned bind stores the Banner and its index as tags on the item view and then
 * calls the base class's positioned bind. The plain bind fills in the image and texts. The click
 * listener is attached once in the constructor, so it receives the same tagged item view on every
 * click.
 */
package com.iflytek.uvoice.res.home;

import android.support.v4.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Banner;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;

/**
 * Raw-typed holder. both onBindItem forms cast to Banner, so any other item type throws
 * ClassCastException.
 */
class CategoryItemViewHolder extends CommonRecyclerViewHolder {

    private final SimpleDraweeView iconView;
    private final TextView nameView;
    private final TextView descView;

    @Override
    public void onBindItem(Object data) {
        bindBanner((Banner) data);
    }

    @Override
    protected void onBindItem(Object data, int position) {
        bindBannerWithPosition((Banner) data, position);
    }

    CategoryItemViewHolder(ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, com.iflytek.addubbing.R.layout.fragment_home_category_item);
        // The icon id comes from the support library R imported at the top, while the name and
        // description ids use the app's own R class.
        iconView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
        nameView = (TextView) itemView.findViewById(com.iflytek.addubbing.R.id.name);
        descView = (TextView) itemView.findViewById(com.iflytek.addubbing.R.id.desc);
        itemView.setOnClickListener(clickListener);
    }

    protected void bindBannerWithPosition(Banner data, int position) {
        // The Banner and its position are set as tags before super.onBindItem, ready for the shared
        // click listener.
        itemView.setTag(itemView.getId(), data);
        itemView.setTag(com.iflytek.addubbing.R.id.adapter_item_position, position);
        super.onBindItem(data, position);
    }

    public void bindBanner(Banner data) {
        // Blank URLs fall back to a fixed local resource image, so every bind loads some image
        // into a recycled card.
        if (StringUtil.isNotBlank(data.img_url)) {
            ImageLoader.load((DraweeView) iconView, data.img_url);
        } else {
            ImageLoader.load((DraweeView) iconView, "res:///2130838226");
        }
        nameView.setText(data.banner_title);
        descView.setText(data.banner_text);
    }

}

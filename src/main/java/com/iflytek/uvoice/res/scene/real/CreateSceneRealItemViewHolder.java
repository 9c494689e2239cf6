/*
 * Shows one scene tag as an image, a name and a short intro. A single click listener is set on the
 * item view. Before each bind, the tag and its position are stored on that view so the listener
 * can tell which item was tapped.
 */
package com.iflytek.uvoice.res.scene.real;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;

public class CreateSceneRealItemViewHolder extends CommonRecyclerViewHolder<Tag> {

    private final SimpleDraweeView imageView;
    private final TextView nameText;
    private final TextView descText;

    public CreateSceneRealItemViewHolder(ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.scene_item);
        // One listener serves every item. It tells them apart by the tags written in onBindItem.
        itemView.setOnClickListener(clickListener);

        imageView = (SimpleDraweeView) itemView.findViewById(R.id.scene_image);
        nameText = (TextView)itemView.findViewById(R.id.scene_name);
        descText = (TextView)itemView.findViewById(R.id.scene_desc);
    }

    @Override
    protected void onBindItem(Tag data, int position) {
        // The tag is keyed by the item view's own id and the position by adapter_item_position,
        // and both are written before the base class binds the data.
        itemView.setTag(itemView.getId(), data);
        itemView.setTag(R.id.adapter_item_position, position);
        super.onBindItem(data, position);
    }

    @Override
    public void onBindItem(Tag data) {
        // A blank icon string skips the image load.
        if(StringUtil.isNotBlank(data.getIcon()))
            ImageLoader.load((DraweeView) imageView, data.getIcon());
        nameText.setText(data.getTagName());
        descText.setText(data.getTagIntro());
    }
}

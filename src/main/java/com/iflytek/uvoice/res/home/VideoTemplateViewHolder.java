/*
 * Shows one video template as a list row. The constructor inflates the row, finds its views, wires
 * the click listener and fixes the thumbnail decode size once. bindPosition then tags the row with
 * the item and its position before handing on to the base class, and onBindItem fills the
 * thumbnail, label strip, usage count, duration, name and both prices.
 */
package com.iflytek.uvoice.res.home;

import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.iflytek.addubbing.R;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.LinearLayoutForListView;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.common.ItemHolder;
import com.iflytek.uvoice.common.MultiTypeListAdapter;
import com.iflytek.uvoice.common.TypedItemBinder;

import java.util.ArrayList;

class VideoTemplateViewHolder extends ItemHolder<VideoTemplate> {
    private final SimpleDraweeView thumbnail;
    private final LinearLayoutForListView labelList;
    private final TextView itemCount;
    private final TextView duration;
    private final TextView videoName;
    private final TextView price;
    private final TextView deprecatedPrice;

    /**
     * Holds the single binder that maps Label items to the label row layout; it is built once per
     * holder and reused by the new adapter made on each bind.
     */
    private final ArrayList<TypedItemBinder<Label>> labelAdapters = new ArrayList<>();
    private final ResizeOptions thumbnailSize;

    VideoTemplateViewHolder(ViewGroup parent, View.OnClickListener click) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_video_item, parent, false));
        // Storing the holder as the row's plain tag lets code that only has the view get back to
        // this holder.
        itemView.setTag(this);
        thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.picture);
        labelList = (LinearLayoutForListView) itemView.findViewById(R.id.label_list);
        itemCount = (TextView) itemView.findViewById(R.id.item_count);
        duration = (TextView) itemView.findViewById(R.id.duration);
        videoName = (TextView) itemView.findViewById(R.id.video_name);
        price = (TextView) itemView.findViewById(R.id.price);
        deprecatedPrice = (TextView) itemView.findViewById(R.id.deprecated_price);
        deprecatedPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        itemView.setOnClickListener(click);
        labelAdapters.add(new TypedItemBinder<>(Label.class, new LabelHolderFactory(R.layout.fragment_home_video_item_label)));

        DisplayMetrics dm = parent.getResources().getDisplayMetrics();
        // Thumbnail side is two thirds of (half the screen width minus 40dp), with the halving
        // done in integer math first; e.g. 1080px wide at density 3 gives 540 - 120 = 420, / 3 =
        // 140, * 2 = 280, so images decode at 280x280.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, dm);
        int size = (int) (((dm.widthPixels / 2 - padding) / 3.0f) * 2);
        thumbnailSize = new ResizeOptions(size, size);
    }

    @Override
    protected void bindPosition(VideoTemplate data, int position) {
        // The row's click listener receives this view, so the item is tagged under the view's own
        // id and the position under adapter_item_position for the listener to read.
        itemView.setTag(itemView.getId(), data);
        itemView.setTag(R.id.adapter_item_position, position);
        super.bindPosition(data, position);
    }

    @Override
    protected void onBindItem(VideoTemplate data) {
        ImageLoader.load(thumbnail, data.thumb_url, thumbnailSize);
        labelList.setAdapter(new MultiTypeListAdapter<>(data.labels, labelAdapters));
        itemCount.setText(String.format("%s次制作", data.used_times));
        duration.setText(data.getDurationStr());
        videoName.setText(data.name);
        price.setText(data.price_desc);
        deprecatedPrice.setText(data.price_desc_prediscount);
    }
}

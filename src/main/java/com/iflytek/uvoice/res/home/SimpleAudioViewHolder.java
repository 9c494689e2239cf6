/*
 * Binds one works entry on an audio pager page: cover picture, title, speaker avatar and name, a
 * play button, an optional VIP badge and a row of label chips. bindPosition stores the Works, its
 * position and the pager page index as tags before the base bind. They go on the item view and the
 * play button, the two views the constructor's listeners are attached to. Labels are shown through
 * a MultiTypeListAdapter that is created on the first bind and then reused, with its item list
 * cleared and refilled on each later bind.
 */
package com.iflytek.uvoice.res.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.controlview.LinearLayoutForListView;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.util.CollectionUtil;
import com.iflytek.uvoice.util.SpeakerHelper;
import com.iflytek.uvoice.common.ItemHolder;
import com.iflytek.uvoice.common.MultiTypeListAdapter;
import com.iflytek.uvoice.common.TypedItemBinder;
import com.iflytek.uvoice.helper.LabelContext;
import com.iflytek.uvoice.helper.PlayButton;

import java.util.ArrayList;

class SimpleAudioViewHolder extends ItemHolder<Works> {

    private final SimpleDraweeView pictureView;
    private final TextView titleView;
    private final TextView userNameView;
    private final SimpleDraweeView avatarView;
    private final PlayButton playButton;
    /**
     * Index of the pager page this holder was built for, taken from the constructor's viewType
     * argument and written to the play button's tag on every bind.
     */
    private final int pagerPosition;
    /**
     * A single binder that maps Label items to LabelHolderFactory, shared by the label adapter
     * across all binds.
     */
    private final ArrayList<TypedItemBinder<Label>> labelItems = new ArrayList<TypedItemBinder<Label>>();
    private final LinearLayoutForListView labelListView;
    private final LabelContext tagHelper;
    private final TextView vipView;

    SimpleAudioViewHolder(ViewGroup parent, View.OnClickListener onShareListener, View.OnClickListener onClickListener, int viewType) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_audio_simple_item, parent, false));
        this.pagerPosition = viewType;
        pictureView = (SimpleDraweeView) itemView.findViewById(R.id.picture);
        titleView = (TextView) itemView.findViewById(android.support.v4.R.id.title);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.user_avatar);
        userNameView = (TextView) itemView.findViewById(R.id.user_name);
        playButton = (PlayButton) itemView.findViewById(R.id.play_btn);
        playButton.setPlayStatusIcon(R.drawable.list_play_start);
        playButton.setPauseBgImg(R.drawable.list_play_pause);
        playButton.setContentSize(DensityUtils.dpToPx(30f, itemView.getContext()));
        // The play button and the whole item report to different listeners; the play button gets
        // the first constructor argument.
        playButton.setOnClickListener(onShareListener);
        itemView.setOnClickListener(onClickListener);
        labelListView = (LinearLayoutForListView) itemView.findViewById(R.id.label_list);
        vipView = (TextView) itemView.findViewById(R.id.user_vip);
        labelItems.add(new TypedItemBinder<Label>(Label.class, new LabelHolderFactory(R.layout.fragment_home_audio_simple_item_lable)));
        tagHelper = new LabelContext(itemView.getContext());
    }

    @Override
    protected void bindPosition(Works works, int position) {
        // Both tagged views carry the Works and its position; only the play button also carries
        // the page index, under its own tag id.
        itemView.setTag(itemView.getId(), works);
        itemView.setTag(R.id.adapter_item_position, position);
        playButton.setTag(playButton.getId(), works);
        playButton.setTag(R.id.adapter_pager_position, pagerPosition);
        playButton.setTag(R.id.adapter_item_position, position);
        super.bindPosition(works, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindItem(Works data) {
        // Null only before the first bind, because this method is the only place in the class that
        // sets the label adapter.
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) labelListView.getAdapter();
        if (adapter == null) {
            labelListView.setAdapter(adapter = new MultiTypeListAdapter<Label>(null, labelItems));
        } else {
            // Clearing instead of replacing keeps one adapter per holder; an entry with no labels
            // ends up with an empty list.
            adapter.getItems().clear();
        }
        if (!CollectionUtil.isEmpty(data.labels)) {
            adapter.getItems().addAll(data.labels);
        }
        // Needed on both paths, because the item list was changed in place rather than through an
        // adapter call.
        adapter.notifyDataSetChanged();
        if (SpeakerHelper.isVip(data)) {
            // VIP entries get a text badge in a fixed color set through LabelContext; all other
            // entries hide the badge view.
            tagHelper.setLabel(vipView, "VIP免费", 0xFF59C943);
        } else {
            vipView.setVisibility(View.GONE);
        }
        // Both images load on every bind, so a recycled row replaces the previous entry's
        // pictures.
        ImageLoader.load((DraweeView) pictureView, data.img_url);
        titleView.setText(data.works_name);
        ImageLoader.load((DraweeView) avatarView, data.speaker_img_url);
        userNameView.setText(data.speaker_name);
    }
}

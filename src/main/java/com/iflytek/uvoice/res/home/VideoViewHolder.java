/*
 * Shows the video templates row: a fixed title, a more button and a grid of templates. The
 * constructor wires the more button and registers one binder that builds template cells through
 * VideoTemplateHolderFactory. Each bind that has templates sets a new MultiTypeListAdapter on the
 * grid, and an empty template list hides the grid.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.MultiTypeListAdapter;
import com.iflytek.uvoice.common.TypedItemBinder;
import com.iflytek.uvoice.util.CollectionUtil;

import java.util.ArrayList;

class VideoViewHolder extends CommonRecyclerViewHolder<VideoData> {

    private final GridView gridView;
    private final ArrayList<TypedItemBinder<VideoTemplate>> templates = new ArrayList<TypedItemBinder<VideoTemplate>>();

    VideoViewHolder(ViewGroup parent, View.OnClickListener templateClickListener, View.OnClickListener moreClickListener) {
        super(parent, R.layout.fragment_home_video);
        itemView.findViewById(R.id.more).setOnClickListener(moreClickListener);
        View videoLayout = itemView.findViewById(R.id.video_layout);
        TextView titleView = (TextView) videoLayout.findViewById(R.id.item_title).findViewById(android.support.v4.R.id.title);
        titleView.setText("视频合成配音");
        gridView = (GridView) videoLayout.findViewById(R.id.gridview);
        // Built once and reused by every adapter this holder creates, so all cells share the
        // template listener.
        templates.add(new TypedItemBinder<VideoTemplate>(VideoTemplate.class, new VideoTemplateHolderFactory(templateClickListener)));
    }

    @Override
    public void onBindItem(VideoData data) {
        // An empty template list hides only the grid; the title and more button stay visible.
        if (!CollectionUtil.isEmpty(data.templates)) {
            gridView.setVisibility(View.VISIBLE);
            MultiTypeListAdapter adapter = new MultiTypeListAdapter<VideoTemplate>(data.templates, templates);
            gridView.setAdapter(adapter);
        } else {
            gridView.setVisibility(View.GONE);
        }
    }
}

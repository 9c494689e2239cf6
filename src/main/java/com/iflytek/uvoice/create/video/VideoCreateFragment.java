/*
 * Inflates the video creation screen and, once its view exists, finds the content area, create
 * button, list and failure stub. The list is set up as a vertical, non-reversed linear list with
 * pull-to-refresh and load-more turned off. The fragment itself is the create button's click
 * listener.
 */
package com.iflytek.uvoice.create.video;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.BaseFragment;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class VideoCreateFragment extends BaseFragment implements View.OnClickListener {
    private XRecyclerView listView;
    private TextView createButton;
    private LinearLayoutManager layoutManager;
    private View contentView;
    private ViewStub failedViewStub;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videocreate_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.contentlayout);
        createButton = (TextView) view.findViewById(R.id.create_btn);
        listView = (XRecyclerView) view.findViewById(R.id.listview);
        // hostActivity comes from BaseFragment.
        layoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false);
        listView.setHasFixedSize(false);
        listView.setLayoutManager(layoutManager);
        // With both loading gestures off, the list shows only what its adapter holds.
        listView.setLoadingMoreEnabled(false);
        listView.setPullRefreshEnabled(false);
        createButton.setOnClickListener(this);

        // Only looked up here, not inflated, so the failure layout is not built until the stub is
        // inflated.
        failedViewStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);


    }

    @Override
    public void onClick(View view) {
        // An identity comparison, since the create button is the only view registered with this
        // listener.
        if (view == createButton) {
        }
    }
}

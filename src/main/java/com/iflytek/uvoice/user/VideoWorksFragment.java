/*
 * Lists the user's video works from a single request of 50 items at page 0. The list loads when
 * the fragment lazily loads and again whenever a local broadcast with action
 * action_video_synth_success arrives. Each successful list response is saved to the cache for the
 * user, and then UVoiceService.startQryVideoSynth is called. Edit mode is driven by enterEditMode,
 * onTabChanged and handleBack and passed on to a MatrixMyWorksActivity host; in edit mode, row
 * taps build the selected list, which a VideoWorksDeleteRequest then removes from the list and the
 * cache.
 */
package com.iflytek.uvoice.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.DateUtil;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.user.UserManager;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.create.video.VideoWorksDetailActivity;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request2.VideoWorksDeleteRequest;
import com.iflytek.uvoice.http.request2.VideoWorksListRequest;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;
import com.iflytek.uvoice.service.UVoiceService;

import java.util.ArrayList;

/**
 * 我的作品中的视频页：视频作品列表，点击打开详情（未合成完成时提示合成中），合成成功时重新加载；编辑模式下勾选后删除。
 */
public class VideoWorksFragment extends BaseFragment implements RequestListener {
    private RecyclerView recyclerView;
    private TextView emptyTip;
    private VideoWorksListResult worksList;
    /**
     * Selection shared by the adapter and the delete flow. It holds the same objects taken from
     * worksList.workses, so removeAll can drop them.
     */
    private final ArrayList<VideoWorks> selected = new ArrayList<VideoWorks>();
    private final WorksAdapter adapter = new WorksAdapter();
    private VideoWorksListRequest listRequest;
    private VideoWorksDeleteRequest deleteRequest;
    private boolean editMode;
    /** UVoiceService 轮询到作品合成成功时重新加载列表 */
    private final BroadcastReceiver synthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLazyLoad();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.draftbox_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        recyclerView.setAdapter(adapter);
        emptyTip = (TextView) view.findViewById(R.id.empty_tip);
        emptyTip.setText(R.string.no_works);
        // Registered in onCreateView and unregistered in onDestroyView, so broadcast-driven
        // reloads happen only while the view exists.
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(synthReceiver, new IntentFilter("action_video_synth_success"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(synthReceiver);
    }

    @Override
    protected void onLazyLoad() {
        // Each call replaces listRequest, and onResponse applies only a response whose request is
        // the current listRequest, so the list from an older load is never stored.
        listRequest = new VideoWorksListRequest(this, 0, 50, UserManager.getInstance().getUserId());
        listRequest.start(hostActivity);
    }

    /** 离开或回到本页 */
    public void onTabChanged() {
        // Switching tabs always leaves edit mode, which also clears the selection.
        setEditMode(false);
    }

    public boolean canEnterEditMode() {
        return worksList != null && worksList.size() > 0;
    }

    /** 进入编辑模式；已在编辑模式时删除勾选的作品 */
    public void enterEditMode() {
        // The first call only switches edit mode on and does not check that the list has items; a
        // later call sends the ids of the ticked works.
        if (!editMode) {
            setEditMode(true);
            return;
        }
        ArrayList<String> ids = new ArrayList<String>();
        for (VideoWorks works : selected) {
            ids.add(works.id);
        }
        if (ids.isEmpty()) {
            showToastResId(R.string.select_deleteworks);
            return;
        }
        // The request starts at once with no confirmation. The selection stays intact until the
        // response arrives, so the same objects can then be removed from the list.
        deleteRequest = new VideoWorksDeleteRequest(this, UserManager.getInstance().getUserId(), ids);
        deleteRequest.start(hostActivity);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // The host is told about the mode only when it is a MatrixMyWorksActivity; any other host
        // is left as it is.
        if (hostActivity instanceof MatrixMyWorksActivity) {
            ((MatrixMyWorksActivity) hostActivity).setEditMode(editMode);
        }
        selected.clear();
        adapter.notifyDataSetChanged();
    }

    /** 编辑模式下退出编辑并返回true */
    public Boolean handleBack() {
        // Always leaves edit mode, even when it was not on, and returns whether it had been on.
        boolean wasEditing = editMode;
        setEditMode(false);
        return wasEditing;
    }

    @Override
    public void onResponse(Response response, int errType) {
        // A network error from either request only shows a toast and skips the empty-tip and
        // redraw steps below; errType 2 selects the timeout text.
        if (errType != 0) {
            showToastResId(errType == 2 ? R.string.network_timeout : R.string.network_exception_retry_later);
            return;
        }
        if (response.getHttpRequest() == listRequest) {
            if (((BaseResponse) response).requestSuccess()) {
                worksList = (VideoWorksListResult) response;
                // UVoiceService polls the works still being made from this cache
                CacheManager.saveVideoWorks(worksList, UserManager.getInstance().getUserId());
                UVoiceService.startQryVideoSynth(hostActivity);
            }
        } else if (response.getHttpRequest() == deleteRequest) {
            if (((BaseResponse) response).requestSuccess() && worksList != null) {
                // Removes the ticked works from the list and saves the cache before setEditMode
                // clears the selection they are read from.
                worksList.workses.removeAll(selected);
                CacheManager.saveVideoWorks(worksList, UserManager.getInstance().getUserId());
                setEditMode(false);
            } else {
                showToast(((BaseResponse) response).getMessage());
            }
        }
        // Runs after both list and delete responses, including unsuccessful ones, so the empty tip
        // appears whenever no works are loaded.
        emptyTip.setVisibility(canEnterEditMode() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private class WorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mystore_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final VideoWorks works = worksList.workses.get(position);
            CheckBox select = (CheckBox) holder.itemView.findViewById(R.id.select);
            select.setVisibility(editMode ? View.VISIBLE : View.GONE);
            select.setChecked(selected.contains(works));
            ((TextView) holder.itemView.findViewById(R.id.name)).setText(works.name);
            ((TextView) holder.itemView.findViewById(R.id.info)).setText(DateUtil.formatSecondsClock(works.video_duration));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        if (!selected.remove(works)) {
                            selected.add(works);
                        }
                        notifyDataSetChanged();
                    } else if (!works.isSynthSuccess()) {
                        showToastResId(R.string.works_synthing);
                    } else {
                        Intent intent = new Intent(hostActivity, VideoWorksDetailActivity.class);
                        intent.putExtra("vodeo_works_detail", works);
                        startActivityWithAnim(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return worksList != null ? worksList.size() : 0;
        }
    }
}

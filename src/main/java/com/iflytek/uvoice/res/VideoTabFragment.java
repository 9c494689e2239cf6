package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;

import java.util.ArrayList;

/**
 * 视频案例页签：缓存中的视频模板，点击进入模板详情
 */
public class VideoTabFragment extends BaseFragment {
    private final ArrayList<VideoTemplate> templates = new ArrayList<VideoTemplate>();
    private RecyclerView recyclerView;
    private View emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_list_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new TemplateAdapter());
        emptyLayout = view.findViewById(R.id.empty_layout);
        ((TextView) view.findViewById(R.id.empty_tip)).setText(R.string.no_resource_try_click_again);
        return view;
    }

    @Override
    protected void onLazyLoad() {
        VideoTemplatesRequestResult result = CacheManager.getVideoSampleTemplatesRequest("0");
        templates.clear();
        if (result != null && result.videoTemplates != null) {
            templates.addAll(result.videoTemplates);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        emptyLayout.setVisibility(templates.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final VideoTemplate template = templates.get(position);
            ((TextView) holder.itemView).setText(template.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(hostActivity, VideoDetailActivity.class);
                    intent.putExtra("video_template", template);
                    startActivityWithAnim(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return templates.size();
        }
    }
}

package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.VideoTemplatesRequest;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;

import java.util.ArrayList;

/**
 * 视频案例页签：请求视频模板列表并缓存，点击进入模板详情
 */
public class VideoTabFragment extends BaseFragment implements RequestListener {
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
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLazyLoad();
            }
        });
        return view;
    }

    @Override
    protected void onLazyLoad() {
        show(CacheManager.getVideoSampleTemplatesRequest("0"));
        new VideoTemplatesRequest(this, 0, 20).start(hostActivity);
    }

    @Override
    public void onResponse(Response response, int errType) {
        if (errType == 0 && ((BaseResponse) response).requestSuccess()) {
            CacheManager.saveVideoSampleTemplatesRequest((VideoTemplatesRequestResult) response, "0");
            show((VideoTemplatesRequestResult) response);
        }
    }

    private void show(VideoTemplatesRequestResult result) {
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
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_video_item, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final VideoTemplate template = templates.get(position);
            ImageLoader.load((SimpleDraweeView) holder.itemView.findViewById(R.id.picture), template.thumb_url);
            ((TextView) holder.itemView.findViewById(R.id.video_name)).setText(template.name);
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

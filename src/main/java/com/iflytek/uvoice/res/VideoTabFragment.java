/*
 * Shows a paged list of video templates. onLazyLoad first fills the list from the cached first
 * page, then requests page 0 from the network. Scrolling to the bottom asks onLoadMore for the
 * next page of 20. Only the request held in request is tracked, and onResponse drops any response
 * that did not come from it. A first-page response replaces result and the cache, later pages are
 * appended to result, and show copies result into templates, which is the list the adapter reads.
 */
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
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

/**
 * 视频案例页签：分页请求视频模板列表并缓存第一页，滑到底部加载下一页，点击进入模板详情
 */
public class VideoTabFragment extends BaseFragment implements RequestListener, XRecyclerView.LoadingListener {
    /**
     * Copy of result's templates that the adapter binds; show rebuilds it on every update.
     */
    private final ArrayList<VideoTemplate> templates = new ArrayList<VideoTemplate>();
    private XRecyclerView recyclerView;
    private View emptyLayout;
    /**
     * All pages loaded so far, or null until the first successful response. Its size decides the
     * next page index.
     */
    private VideoTemplatesRequestResult result;
    /**
     * The running request, or null when idle; onLoadMore starts another only when this is null.
     */
    private VideoTemplatesRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_list_layout, container, false);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new TemplateAdapter());
        recyclerView.setLoadingListener(this);
        emptyLayout = view.findViewById(R.id.empty_layout);
        ((TextView) view.findViewById(R.id.empty_tip)).setText(R.string.no_resource_try_click_again);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view retries the whole first-page load, including the cached
                // display.
                onLazyLoad();
            }
        });
        return view;
    }

    @Override
    protected void onLazyLoad() {
        // The cached first page appears at once so the list isn't blank while page 0 loads; a null
        // cache just shows the empty view.
        show(CacheManager.getVideoSampleTemplatesRequest("0"));
        requestPage(0);
    }

    private void requestPage(int pageIndex) {
        // Cancelling the previous request and replacing the field means a late answer to it fails
        // the identity check in onResponse.
        if (request != null) {
            request.cancelRequest();
        }
        request = new VideoTemplatesRequest(this, pageIndex, 20);
        request.start(hostActivity);
    }

    @Override
    public void onLoadMore() {
        if (result != null && result.hasMore() && request == null) {
            // The page index is the number of loaded templates divided by the page size, so 40
            // templates give page 2. Nothing starts while a request is running.
            requestPage(result.templateSize() / 20);
        } else if (request == null) {
            // With nothing more to load and no request running, the footer switches to its no-more
            // state.
            recyclerView.setNoMore(true);
        }
    }

    @Override
    public void onResponse(Response response, int errType) {
        // Responses from superseded requests are ignored so they can't overwrite newer data.
        if (response.getHttpRequest() != request) {
            return;
        }
        int pageIndex = request.pageIndex;
        // Cleared before either branch so that a failure still lets the next onLoadMore start a
        // request.
        request = null;
        if (errType != 0 || !((BaseResponse) response).requestSuccess()) {
            // errType 0 with an unsuccessful body means the server refused, giving LOAD_FAILED;
            // any other errType is reported as a network error.
            recyclerView.loadMoreComplete(errType == 0 ? XRecyclerView.LOAD_FAILED : XRecyclerView.LOAD_NETWORK_ERROR);
            return;
        }
        VideoTemplatesRequestResult page = (VideoTemplatesRequestResult) response;
        // A null result is treated like page 0, so the first success always becomes the base list
        // and the cached copy; only page 0 is ever cached.
        if (pageIndex == 0 || result == null) {
            CacheManager.saveVideoSampleTemplatesRequest(page, "0");
            result = page;
            recyclerView.refreshComplete();
        } else {
            result.addWorksList(page.videoTemplates);
            recyclerView.loadMoreComplete(XRecyclerView.LOAD_OK);
        }
        // After each success the footer state follows hasMore of the merged result.
        recyclerView.setNoMore(!result.hasMore());
        show(result);
    }

    private void show(VideoTemplatesRequestResult result) {
        templates.clear();
        if (result != null && result.videoTemplates != null) {
            templates.addAll(result.videoTemplates);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        // The empty view shows whenever nothing is bound, whether from an empty cache, an empty
        // page or a null list.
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
                    // The tapped template goes to the detail screen as the "video_template" extra.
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

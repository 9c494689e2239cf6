/*
 * Shows one tab of speakers as a paged list. On first display, onLazyLoad shows the subclass's
 * cached result, then asks for page 0. onLoadMore asks for the next page only while no request is
 * in flight. onResponse merges each accepted page into result, saves it through CacheManager and
 * redraws. Only one request is tracked: starting a new one cancels the old, and replies from any
 * other request are dropped. Subclasses supply the cache, the query mode and the adapter; playback
 * callbacks only refresh the rows.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

/**
 * 主播列表页签：按查询方式（主播类型）和分类分页列出主播，可试听，点击进入主播详情
 */
public abstract class BaseAnchorTabFragment extends BaseBusinessFragment implements VirtualAnchorAdapter.OnSpeakerClickListener,
        RequestListener, XRecyclerView.LoadingListener {
    protected TextView tipsView;
    /** 页签对应的主播分类，没有时查询全部 */
    protected Tag tag;
    private XRecyclerView recyclerView;
    private VirtualAnchorAdapter adapter;
    /**
     * Accumulates every loaded page; its mCurPageIndex records the last page merged.
     */
    private SpeakersQryByCategResult result;
    /**
     * The request in flight, or null when idle; onLoadMore treats null as "not busy".
     */
    private SpeakersQryByCategRequest request;

    public abstract SpeakersQryByCategResult getCachedResult();

    /** 主播类型：1虚拟主播，2真人主播 */
    public abstract int getQueryMode();

    public abstract VirtualAnchorAdapter createAdapter(ArrayList<Speaker> list);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = (Tag) getArguments().getSerializable("tag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.anchor_tab_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipsView = (TextView) view.findViewById(R.id.anchor_tab_tips);
        recyclerView = (XRecyclerView) view.findViewById(R.id.anchor_tab_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadingListener(this);
    }

    /** 首次显示：先显示缓存，再请求第一页 */
    @Override
    protected void onLazyLoad() {
        result = getCachedResult();
        showSpeakers();
        // Page 0 is requested even when the cache filled the list, so the cached rows are replaced
        // by fresh data once the reply arrives.
        requestPage(0);
    }

    private void requestPage(int pageIndex) {
        if (request != null) {
            request.cancelRequest();
        }
        // The page size is fixed at 20; a null tag sends a null category name.
        request = new SpeakersQryByCategRequest(pageIndex, 20, this, tag != null ? tag.getTagName() : null, getQueryMode(), 1, 0, 1, 0);
        request.start(context);
    }

    private void showSpeakers() {
        // Nothing is drawn until a result with a speaker list exists, so an empty cache leaves the
        // list blank until page 0 returns.
        if (result == null || result.speakers == null) {
            return;
        }
        if (adapter == null) {
            adapter = createAdapter(result.speakers);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setSpeakers(result.speakers);
            // The adapter field outlives the view, so a recreated RecyclerView needs the existing
            // adapter attached again.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Example: after page 0 with hasMore true and nothing pending, page 0+1 = 1 is requested.
        // While a request is pending, neither branch runs and the call does nothing.
        if (result != null && result.hasMore() && request == null) {
            requestPage(result.mCurPageIndex + 1);
        } else if (request == null) {
            recyclerView.setNoMore(true);
        }
    }

    @Override
    public void onResponse(Response response, int code) {
        // Drops replies from cancelled or superseded requests, so a slow old page cannot overwrite
        // newer data.
        if (response.getHttpRequest() != request) {
            return;
        }
        // The page number is read before request is cleared, because the merge below needs it.
        int pageIndex = request.pageIndex;
        request = null;
        SpeakersQryByCategResult page = (SpeakersQryByCategResult) response;
        if (code != 0 || !page.requestSuccess()) {
            // Code 0 with a failed status counts as a load failure, and any other code counts as a
            // network error; result is left unchanged.
            recyclerView.loadMoreComplete(code == 0 ? XRecyclerView.LOAD_FAILED : XRecyclerView.LOAD_NETWORK_ERROR);
            return;
        }
        // Page 0 replaces the whole result, which also discards the cached list; later pages are
        // appended and take the new total_count.
        if (pageIndex == 0 || result == null) {
            result = page;
            recyclerView.refreshComplete();
        } else {
            result.addList(page.speakers);
            result.total_count = page.total_count;
            recyclerView.loadMoreComplete(XRecyclerView.LOAD_OK);
        }
        result.mCurPageIndex = pageIndex;
        recyclerView.setNoMore(!result.hasMore());
        // Mode 2 saves to a single real-speaker cache; other modes save per mode and tag name.
        if (getQueryMode() == 2) {
            CacheManager.saveRealAnchorList(result);
        } else {
            CacheManager.saveAnchorList(result, getQueryMode(), tag != null ? tag.getTagName() : null);
        }
        showSpeakers();
    }

    @Override
    public void onItemClick(Speaker speaker, int position) {
        Intent intent = new Intent(context, MatrixVirtualAnchorDetailActivity.class);
        // A new list holding every loaded speaker is passed, together with the tapped index.
        intent.putExtra("speakers", new ArrayList<Speaker>(result.speakers));
        intent.putExtra("index", position);
        startActivityWithAnim(intent);
    }

    @Override
    public void onPlayClick(Speaker speaker, int position) {
        // A return of 1 from playAudio marks this row as the playing one; for any other value the
        // rows are only redrawn.
        if (playAudio(speaker.audio_url, position, getQueryMode()) == 1) {
            adapter.setSelectedPosition(position);
            adapter.setCurrentMusic(playItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlayStart() {
        refreshRows();
    }

    @Override
    protected void onPlayPause() {
        refreshRows();
    }

    @Override
    protected void onPlayResume() {
        refreshRows();
    }

    @Override
    protected void onPlayStop() {
        refreshRows();
    }

    @Override
    protected void onPlayComplete() {
        refreshRows();
    }

    private void refreshRows() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the fragment pauses.
        stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing request on destroy means a late reply no longer matches it, so onResponse drops
        // the reply without touching the views.
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
    }
}

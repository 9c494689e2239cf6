/*
 * Manages a paged list inside an activity delegate. The sequence is: show cached data, request the
 * first page, then fetch later pages as the user scrolls. onDelayedInit loads the cache, shows it
 * if it is non-empty, and then calls reload. reload cancels both tracked requests and starts a new
 * refresh request. onResponse routes each response by comparing its request object with
 * refreshRequest and loadMoreRequest. A refresh result replaces listResult, while a load-more
 * result is merged into it, and both are saved to the cache. Subclasses supply the requests,
 * caching, list rendering and empty view.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.network.ListResponse;
import com.iflytek.domain.network.PagedRequest;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * 分页列表页：先显示缓存，再请求第一页；滑到底部加载下一页；没有数据时显示空白提示，点击重新加载。
 */
public abstract class BaseListDelegate extends ActivityDelegate implements RequestListener, XRecyclerView.LoadingListener {
    /**
     * Null until the cache or a successful refresh fills it. Replaced on refresh and extended by
     * merge on load-more.
     */
    protected ListResponse listResult;
    protected XRecyclerView recyclerView;
    protected View emptyView;
    protected TextView emptyTipView;

    /**
     * Both request fields are non-null only while a request is in flight. Because responses are
     * matched by reference, a response from a cancelled or replaced request matches neither and is
     * ignored.
     */
    private PagedRequest refreshRequest;
    private PagedRequest loadMoreRequest;

    public BaseListDelegate(AnimationActivity activity) {
        super(activity);
    }

    /** 读取缓存到listResult */
    public abstract void loadCache();

    /** 用listResult刷新列表，usecache表示数据来自缓存 */
    public abstract void refreshList(boolean usecache);

    /**
     * After a load-more this receives the whole merged listResult, not just the new page.
     */
    public abstract void saveCache(ListResponse result);

    /** 把下一页的数据并入listResult */
    public abstract void appendResult(ListResponse result);

    public abstract PagedRequest createRefreshRequest();

    public abstract PagedRequest createLoadMoreRequest();

    /** isError为true时隐藏列表显示空白提示，netError表示网络出错 */
    protected abstract void showEmptyView(boolean isError, boolean netError);

    /**
     * Default no-op; onHostActivityResult forwards host results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** 空白提示是否带图标 */
    protected boolean isEmptyIconEnabled() {
        return true;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.base_list_layout, null);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadingListener(this);
        emptyView = view.findViewById(R.id.empty_layout);
        emptyTipView = (TextView) view.findViewById(R.id.empty_tip);
        // Tapping the empty area requests the first page again.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        return view;
    }

    @Override
    protected void onDelayedInit() {
        loadCache();
        // An empty cache shows nothing, but reload still runs so network data can replace the
        // cache.
        if (listResult != null && listResult.size() > 0) {
            refreshList(true);
        }
        reload();
    }

    /** 重新请求第一页 */
    public void reload() {
        // Cancelling first also drops any load-more in flight, so a page that arrives late cannot
        // be merged into the refreshed list.
        cancelRequests();
        refreshRequest = createRefreshRequest();
        refreshRequest.start(activity);
        // The loading dialog appears only when there is nothing to show; when a list is already
        // visible the refresh runs without it.
        if (listResult == null || listResult.size() <= 0) {
            showEmptyView(false, false);
            showLoadingDialog(-1, true, 0);
        }
    }

    @Override
    public void onLoadMore() {
        // A next page starts only when data exists, the server reports more, and no load-more is
        // pending. If one is pending the call does nothing; otherwise the list is marked as having
        // no more.
        if (listResult != null && listResult.hasMore() && loadMoreRequest == null) {
            loadMoreRequest = createLoadMoreRequest();
            loadMoreRequest.start(activity);
        } else if (loadMoreRequest == null) {
            recyclerView.setNoMore(true);
        }
    }

    @Override
    public void onResponse(Response response, int code) {
        if (response.getHttpRequest() == refreshRequest) {
            refreshRequest = null;
            dismissLoadingDialog();
            recyclerView.refreshComplete();
            ListResponse result = (ListResponse) response;
            // A successful but empty first page still replaces listResult and shows the empty
            // view, because size() <= 0 passes true.
            if (code == 0 && result.requestSuccess()) {
                listResult = result;
                saveCache(result);
                showEmptyView(result.size() <= 0, false);
                refreshList(false);
                recyclerView.setNoMore(!result.hasMore());
            } else if (listResult == null || listResult.size() <= 0) {
                showEmptyView(true, code != 0);
            } else {
                showToastById(code == 2 ? R.string.network_timeout : R.string.network_exception_retry_later);
            }
        } else if (response.getHttpRequest() == loadMoreRequest) {
            // Cleared before processing, so onLoadMore can start the next page as soon as this one
            // is handled.
            loadMoreRequest = null;
            ListResponse result = (ListResponse) response;
            if (code == 0 && result.requestSuccess() && listResult != null) {
                // appendResult runs before merge, so the subclass still sees listResult without
                // the new page.
                appendResult(result);
                listResult.merge(result);
                saveCache(listResult);
                recyclerView.loadMoreComplete(XRecyclerView.LOAD_OK);
                if (!listResult.hasMore()) {
                    recyclerView.setNoMore(true);
                }
            } else {
                // A code of 0 with a failed request, or with no listResult, reports LOAD_FAILED; a
                // non-zero code reports a network error.
                recyclerView.loadMoreComplete(code == 0 ? XRecyclerView.LOAD_FAILED : XRecyclerView.LOAD_NETWORK_ERROR);
            }
        }
    }

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        cancelRequests();
    }

    /**
     * Leaves both request slots null, so onLoadMore may start fresh and late responses are
     * ignored.
     */
    private void cancelRequests() {
        if (refreshRequest != null) {
            refreshRequest.cancelRequest();
            refreshRequest = null;
        }
        if (loadMoreRequest != null) {
            loadMoreRequest.cancelRequest();
            loadMoreRequest = null;
        }
    }
}

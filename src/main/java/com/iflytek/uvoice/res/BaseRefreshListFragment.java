/*
 * Fragment counterpart of the paged-list delegate. It shows cached data first, requests the first
 * page, and fetches further pages on scroll. onLazyLoad calls load(false), which shows a non-empty
 * cache through onResultLoaded and then calls reload. reload cancels both tracked requests and
 * starts a refresh, without a loading dialog or resetting the empty view. onResponse routes
 * responses by comparing request objects. A refresh replaces mResult, while a next page is merged,
 * cached and announced to mAdapter when one is set.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.network.ListResponse;
import com.iflytek.domain.network.PagedRequest;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * 分页列表Fragment：首次可见时先显示缓存再请求第一页；滑到底部加载下一页；没有数据时显示空白提示，点击重新加载。
 */
public abstract class BaseRefreshListFragment extends BaseFragment implements RequestListener, XRecyclerView.LoadingListener {
    protected ListResponse mResult;
    /**
     * Optional; only the load-more path notifies it here. A null adapter is skipped.
     */
    protected RecyclerView.Adapter mAdapter;
    protected XRecyclerView mRecyclerView;
    protected View mEmptyLayout;
    protected TextView mEmptyTextView;
    /** 正在进行的下一页请求 */
    protected PagedRequest mPageRequest;

    private PagedRequest refreshRequest;

    /** 读取缓存到mResult */
    public abstract void loadCache();

    /** 用mResult刷新列表，isNeedScroll为true表示数据刚从服务器取得 */
    public abstract void onResultLoaded(boolean isNeedScroll);

    public abstract void saveCache(ListResponse result);

    /** 把下一页的数据并入mResult */
    public abstract void appendResult(ListResponse result);

    public abstract PagedRequest createRefreshRequest();

    public abstract PagedRequest createLoadMoreRequest();

    /** isShow为true时隐藏列表显示空白提示，isNetError表示网络出错 */
    protected abstract void showEmptyView(boolean isShow, boolean isNetError);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_list_layout, container, false);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setLoadingListener(this);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mEmptyTextView = (TextView) view.findViewById(R.id.empty_tip);
        mEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        return view;
    }

    @Override
    protected void onLazyLoad() {
        load(false);
    }

    /** 是否已有数据 */
    public boolean isLoaded() {
        // True as soon as mResult is set, even if it came from the cache or is an empty list.
        return mResult != null;
    }

    /** 先显示缓存，再请求第一页 */
    public void load(boolean isNeedScroll) {
        loadCache();
        if (mResult != null && mResult.size() > 0) {
            // The cache is shown with the caller's flag, while a network result always passes
            // true.
            onResultLoaded(isNeedScroll);
        }
        reload();
    }

    /** 重新请求第一页 */
    public void reload() {
        cancelRequests();
        refreshRequest = createRefreshRequest();
        refreshRequest.start(hostActivity);
    }

    /** 结束列表的刷新状态 */
    protected void finishRefresh() {
        // mRecyclerView is null before onCreateView, so a refresh finishing earlier is skipped.
        if (mRecyclerView != null) {
            mRecyclerView.refreshComplete();
        }
    }

    /** 列表被清空 */
    protected void onListEmpty() {
        showEmptyView(true, false);
    }

    @Override
    public void onLoadMore() {
        // Same gate as the delegate: data present, more reported by the server, and no next page
        // pending.
        if (mResult != null && mResult.hasMore() && mPageRequest == null) {
            mPageRequest = createLoadMoreRequest();
            mPageRequest.start(hostActivity);
        } else if (mPageRequest == null) {
            mRecyclerView.setNoMore(true);
        }
    }

    @Override
    public void onResponse(Response response, int code) {
        if (response.getHttpRequest() == refreshRequest) {
            refreshRequest = null;
            finishRefresh();
            ListResponse result = (ListResponse) response;
            if (code == 0 && result.requestSuccess()) {
                mResult = result;
                saveCache(result);
                showEmptyView(result.size() <= 0, false);
                onResultLoaded(true);
                mRecyclerView.setNoMore(!result.hasMore());
            } else if (mResult == null || mResult.size() <= 0) {
                showEmptyView(true, code != 0);
            } else {
                showToastResId(code == 2 ? R.string.network_timeout : R.string.network_exception_retry_later);
            }
        } else if (mPageRequest != null && response.getHttpRequest() == mPageRequest) {
            ListResponse result = (ListResponse) response;
            if (code == 0 && result.requestSuccess() && mResult != null) {
                // appendResult sees mResult before the new page is merged in.
                appendResult(result);
                mResult.merge(result);
                saveCache(mResult);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mRecyclerView.loadMoreComplete(XRecyclerView.LOAD_OK);
                if (!mResult.hasMore()) {
                    mRecyclerView.setNoMore(true);
                }
            } else {
                mRecyclerView.loadMoreComplete(code == 0 ? XRecyclerView.LOAD_FAILED : XRecyclerView.LOAD_NETWORK_ERROR);
            }
            // Cleared only after the merge and notify, so a scroll event during that work cannot
            // start a duplicate request.
            mPageRequest = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels after destroy so no response reaches a fragment whose views are gone.
        cancelRequests();
    }

    private void cancelRequests() {
        if (refreshRequest != null) {
            refreshRequest.cancelRequest();
            refreshRequest = null;
        }
        if (mPageRequest != null) {
            mPageRequest.cancelRequest();
            mPageRequest = null;
        }
    }
}

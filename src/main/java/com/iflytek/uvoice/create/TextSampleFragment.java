/*
 * Shows one tag's text templates in a paged list that loads more at its end, reading a cached list
 * first and going to the network only when the cache has nothing. onLazyLoad reads the cache
 * through a CacheManager task and posts a message. onMessage then either builds the adapter from
 * the cache or calls loadFirstPage. Network responses are matched to refreshRequest or
 * loadMoreRequest by identity. A first page replaces templatesResult and is saved to the cache,
 * while later pages are appended and advance pageIndex. Selections made in the adapter are passed
 * to the host activity through TemplateListener together with this tag's index.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.AppInitHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.TextTemplatesRequest;
import com.iflytek.uvoice.http.result.TextTemplatesRequestResult;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class TextSampleFragment extends BaseFragment implements
        View.OnClickListener, RequestListener, TextSampleAdapter.SelectListener, XRecyclerView.LoadingListener {

    private TemplateListener listener;
    private Tag templateTag;
    /**
     * Position of this fragment's tag in the activity's tag list. It is sent back with each
     * selection so the activity knows which tab to skip when clearing the others.
     */
    private int tagIndex;

    /**
     * Holds the last page received. It is 0 after a first-page load, and load-more asks for
     * pageIndex + 1.
     */
    private int pageIndex = 0;  // 当前页码
    private int pageSize = 20;

    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyText; // 提示文本View

    private XRecyclerView recyclerView;
    private TextSampleAdapter adapter;
    private TextTemplatesRequestResult templatesResult;

    private TextTemplatesRequest refreshRequest;   // 首页请求
    private TextTemplatesRequest loadMoreRequest;   // 加载更多请求

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is only used if it implements TemplateListener; otherwise selections are not
        // reported anywhere.
        if (activity instanceof TemplateListener) {
            this.listener = (TemplateListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // This message is sent by the cache task in onLazyLoad after it has assigned
            // templatesResult.
            case 100001:
                if (templatesResult != null && templatesResult.size() > 0) {
                    refreshAdapter();
                } else {
                    loadFirstPage();
                }
                break;
        }
    }

    private void refreshAdapter() {
        if (templatesResult != null && !templatesResult.isEmpty()) {
            // The adapter is given templatesResult.textTemplates itself, so its isSelect and
            // isOpen flags live on the same objects that tryLazyLoad reads.
            adapter = new TextSampleAdapter(hostActivity, templatesResult.textTemplates, this);
            recyclerView.setAdapter(adapter);
        }
    }

    private void showEmptyState(boolean show, boolean networkException) {
        // Nothing is shown without a host activity. If no empty view could be inflated, the method
        // returns without changing any visibility.
        if (show && hostActivity != null) {
            ensureEmptyView();
            if (emptyText == null || emptyView == null) {
                return;
            }

            if (networkException) {
                emptyText.setText(R.string.net_fail_tip);
            } else {
                emptyText.setText(R.string.no_resource_try_click_again);
            }
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void ensureEmptyView() {
        if (emptyView == null && emptyStub != null) {
            // A ViewStub can be inflated only once, so the stub reference is dropped and emptyView
            // is reused afterwards.
            emptyView = emptyStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            emptyStub = null;
        }
    }

    private void loadFirstPage() {
        if (templateTag != null) {
            cancelRefreshRequest();
            pageIndex = 0;
            // Any running first-page request is cancelled first, so only the newest one is matched
            // in onResponse.
            refreshRequest = new TextTemplatesRequest(templateTag.getTagName(), pageIndex, pageSize, this);
            refreshRequest.setFirstPage(true);
            refreshRequest.start(hostActivity);
            showLoadingDialog(true, -1, 0);
        }
    }

    private void cancelRefreshRequest() {
        if (refreshRequest != null) {
            refreshRequest.cancelRequest();
            refreshRequest = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_textsample, container, false);
        recyclerView = (XRecyclerView) root.findViewById(R.id.xrecyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(hostActivity, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        emptyStub = (ViewStub) root.findViewById(R.id.query_failed_view_stub);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments are read here, so templateTag stays null without a "tag" argument, and then no
            // load ever starts.
            templateTag = (Tag) bundle.getSerializable("tag");
            tagIndex = bundle.getInt("index", 0);
        }
        return root;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The cache is read through CacheManager.executeTask and the result is reported back by
        // message. Without a tag, nothing is read and no message is sent.
        CacheManager.executeTask(new Runnable() {
            @Override
            public void run() {
                if (templateTag != null) {
                    templatesResult = AppInitHelper.loadTextTemplates(templateTag.getTagName());
                    handler.sendEmptyMessage(100001);
                }
            }
        });
        onPageShow();
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        // When no next page is started (no tag, no result yet, or hasMore false), the list is told
        // there is nothing more, so it stops asking.
        if (!loadNextPage()) {
            recyclerView.setNoMore(true);
        }
    }


    // 加载下一页;
    private boolean loadNextPage() {
        boolean loading = false;
        if (templateTag != null) {
            if (templatesResult != null && templatesResult.hasMore()) {
                cancelLoadMoreRequest();
                // Page numbers start at 0, so after the first page pageIndex is 0 and this asks
                // for page 1. pageIndex advances only when a page arrives with items, so a failed
                // load asks for the same page again.
                loadMoreRequest = new TextTemplatesRequest(templateTag.getTagName(), pageIndex + 1, pageSize, this);
                loadMoreRequest.setFirstPage(false);
                loadMoreRequest.start(hostActivity);
                loading = true;
            }
        }
        return loading;
    }

    // 取消加载更多请求
    private void cancelLoadMoreRequest() {
        if (loadMoreRequest != null) {
            loadMoreRequest.cancelRequest();
            loadMoreRequest = null;
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            onPageShow();
        } else {
            onPageHide();
        }
    }


    @Override
    public void onResponse(Response response, int status) {
        if (response != null) {
            // Comparing against the current request fields drops responses from requests that were
            // cancelled and replaced.
            if (response.getHttpRequest() == refreshRequest) {
                TextTemplatesRequestResult requestResult = (TextTemplatesRequestResult) response;
                handleFirstPage(requestResult, status);
            } else if (response.getHttpRequest() == loadMoreRequest) {
                TextTemplatesRequestResult requestResult = (TextTemplatesRequestResult) response;
                handleResult(requestResult, status);
            }
        }
    }

    private void handleResult(TextTemplatesRequestResult result, int status) {
        // Status 1 and 2 get the network-exception and timeout messages. Any other status is
        // treated as a delivered result.
        if (status == 1) {
            showToastResId(R.string.network_exception_retry_later);
            recyclerView.loadMoreComplete(-1);
        } else if (status == 2) {
            showToastResId(R.string.network_timeout);
            recyclerView.loadMoreComplete(-1);
        } else {
            if (result.requestSuccess()) {
                if (result.size() > 0) {
                    templatesResult.addTextSampleList(result.textTemplates);
                    // Advancing only here, after a page with items, keeps pageIndex equal to the
                    // last page received.
                    pageIndex++;
                    adapter.notifyDataSetChanged();
                    if (!templatesResult.hasMore()) {
                        recyclerView.setNoMore(true);
                    } else {
                        recyclerView.loadMoreComplete(1);
                    }
                } else {
                    recyclerView.setNoMore(true);
                }
            } else {
                showToast(result.getMessage());
                recyclerView.loadMoreComplete(0);
            }
        }
    }

    private void handleFirstPage(TextTemplatesRequestResult result, int status) {
        // A failed first page leaves any cached list on screen. The empty state appears only when
        // there is nothing to show.
        dismissLoadingDialog();
        if (status == 1) {
            if (templatesResult == null || templatesResult.isEmpty()) {
                showEmptyState(true, true);
            }
        } else if (status == 2) {
            if (templatesResult == null || templatesResult.isEmpty()) {
                showEmptyState(true, true);
            }
        } else {
            if (result.requestSuccess()) {
                // A successful first page replaces the cached result even when it is empty, and is
                // saved under the tag name in both cases.
                templatesResult = result;
                if (!templatesResult.isEmpty()) {
                    showEmptyState(false, false);
                    recyclerView.refreshComplete();
                    refreshAdapter();
                    if (!templatesResult.hasMore()) {
                        recyclerView.setNoMore(true);
                    } else {
                        recyclerView.loadMoreComplete(1);
                    }
                } else {
                    showEmptyState(true, false);
                }
                AppInitHelper.saveTextTemplates(result, templateTag.getTagName());
            } else {
                if (templatesResult == null || templatesResult.isEmpty()) {
                    showEmptyState(true, false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The empty view is the retry target: clicking it requests the first page again.
        if (v == emptyView) {
            loadFirstPage();
        }
    }

    @Override
    public void onSelect(TextTemplate template, int position) {
        if (listener != null) {
            listener.onTemplateSelected(template, tagIndex, position);
        }
    }

    /**
     * Clears the first selected template in this tab, redraws the list and returns true. It
     * returns false when the adapter has not been built or nothing is selected. The activity calls
     * it on the other tabs when a new template is chosen.
     */
    public boolean tryLazyLoad() {
        boolean updated = false;
        if (adapter != null && templatesResult != null && !templatesResult.isEmpty()) {
            int length = templatesResult.size();
            for (int i = 0; i < length; i++) {
                TextTemplate temp = templatesResult.textTemplates.get(i);
                if (temp.isSelect) {
                    templatesResult.textTemplates.get(i).isSelect = false;
                    adapter.notifyDataSetChanged();
                    updated = true;
                    break;
                }
            }
        }
        return updated;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only emptyView is cleared here. Because onCreateView looks up the stub again, a
        // recreated view can inflate a fresh empty view.
        this.emptyView = null;
    }

    public interface TemplateListener {
        void onTemplateSelected(TextTemplate template, int tagIndex, int position);
    }
}

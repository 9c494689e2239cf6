/*
 * Lists the speakers of one tag in a paged XRecyclerView and returns the chosen speaker to the
 * host activity. onLazyLoad shows any cached first page, and load then requests pages of 20.
 * onResponse accepts only the reply to the current request and passes it to showSpeakers, which
 * appends to or replaces the list shared with the adapter. The empty view is inflated on demand
 * and retries page 0 when tapped. Playback broadcasts redraw the rows.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.LabelContext;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

/**
 * 更换主播面板的一页：一个标签下的虚拟主播，试听用当前文本，点击条目选用
 */
public class AnchorSelectFragment extends BaseFragment implements AnchorSelectAdapter.AnchorSelectListener, RequestListener {

    private Tag tag;
    private XRecyclerView recyclerView;
    private AnchorSelectAdapter adapter;
    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyTextView;

    /**
     * Collects every page shown so far and holds total_count, so that hasMore can tell whether
     * more pages exist.
     */
    private SpeakersQryByCategResult data = new SpeakersQryByCategResult();
    /**
     * The adapter is given this same list object, so the list is changed in place and never
     * reassigned.
     */
    private final ArrayList<Speaker> speakers = new ArrayList<>();
    private SpeakersQryByCategRequest request;
    /**
     * Page of the request in flight; onResponse uses it to tell a first load from a load-more.
     */
    private int requestPage;

    /**
     * Playback state broadcasts only trigger a redraw, so the rows reflect the player's current
     * state.
     */
    private final BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            tag = (Tag) args.getSerializable("tag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.anchor_select_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyStub = (ViewStub) view.findViewById(R.id.emptyview_stub);
        recyclerView = (XRecyclerView) view.findViewById(R.id.anchor_xrv);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                load(requestPage + 1);
            }
        });
        adapter = new AnchorSelectAdapter(speakers, this, new LabelContext(hostActivity));
        recyclerView.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        // Registered here and unregistered in onDestroyView, so the pair follows the lifetime of
        // the view.
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(playReceiver, filter);
    }

    @Override
    protected void onLazyLoad() {
        // Without a tag argument nothing is loaded, and load must not run because it reads the tag
        // name.
        if (tag == null) {
            return;
        }
        SpeakersQryByCategResult cache = CacheManager.getVirtualAnchorsByCtg(tag.getTagName());
        if (cache != null && cache.size() > 0) {
            showSpeakers(cache, true);
        }
        // Page 0 is always requested, even after the cache was shown, so the cached rows get
        // replaced by fresh ones.
        load(0);
    }

    private void load(int page) {
        // Cancelling first keeps at most one request alive; a reply to the cancelled one then
        // fails the identity check in onResponse.
        cancelRequest();
        requestPage = page;
        request = new SpeakersQryByCategRequest(page, 20, this, tag.getTagName(), 1, 1, 0, 1, 0);
        request.start(hostActivity);
    }

    private void cancelRequest() {
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
    }

    @Override
    public void onResponse(Response response, int errorCode) {
        // Drops replies from requests that were cancelled or replaced, by comparing against the
        // current request object.
        if (response == null || response.getHttpRequest() != request) {
            return;
        }
        request = null;
        SpeakersQryByCategResult result = (SpeakersQryByCategResult) response;
        if (errorCode != 0 || !result.requestSuccess()) {
            // A failed later page reports LOAD_FAILED when the server answered with an error and
            // LOAD_NETWORK_ERROR when errorCode is non-zero. A failed first page shows the empty
            // view only if nothing, not even cached data, is displayed.
            if (requestPage > 0) {
                recyclerView.loadMoreComplete(errorCode == 0 ? XRecyclerView.LOAD_FAILED : XRecyclerView.LOAD_NETWORK_ERROR);
            } else if (speakers.isEmpty()) {
                showEmpty(errorCode != 0);
            }
            return;
        }
        if (requestPage == 0) {
            // Only the first page is cached, which matches what onLazyLoad reads back.
            CacheManager.saveVirtualAnchorsByCtg(result, tag.getTagName());
        }
        showSpeakers(result, requestPage == 0);
        if (requestPage > 0) {
            recyclerView.loadMoreComplete(XRecyclerView.LOAD_OK);
        }
    }

    private void showSpeakers(SpeakersQryByCategResult result, boolean firstPage) {
        // A first page replaces everything and clears the selection, because old positions no
        // longer point at the same speakers.
        if (firstPage) {
            data = new SpeakersQryByCategResult();
            speakers.clear();
            adapter.setSelectedPosition(-1);
        }
        if (result.speakers != null) {
            data.addList(result.speakers);
            speakers.addAll(result.speakers);
        }
        data.total_count = result.total_count;
        adapter.notifyDataSetChanged();
        // Load-more is turned off once the collected data reports no further pages.
        recyclerView.setNoMore(!data.hasMore());
        if (speakers.isEmpty()) {
            showEmpty(false);
        } else if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showEmpty(boolean netFail) {
        // A ViewStub can be inflated only once, so the stub is dropped after inflating and later
        // calls reuse emptyView.
        if (emptyView == null && emptyStub != null) {
            emptyView = emptyStub.inflate();
            emptyTextView = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    load(0);
                }
            });
            emptyStub = null;
        }
        if (emptyView != null) {
            // netFail selects the network-failure text; a successful but empty result gets the
            // retry hint.
            emptyTextView.setText(netFail ? R.string.net_fail_tip : R.string.no_resource_try_click_again);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /** 用当前文本试听这个主播 */
    @Override
    public void onPlayClick(Speaker speaker, int position) {
        // Highlights the tapped row; the cast below requires the host to be a
        // VirtualAnchorSelectActivity.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        ((VirtualAnchorSelectActivity) hostActivity).selectSpeaker(speaker);
    }

    /** 选用这个主播，回到创作页 */
    @Override
    public void onItemClick(Speaker speaker, int position) {
        // The result carries the speaker and its tag, and the host then finishes with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("speaker", speaker);
        intent.putExtra("tag", tag);
        hostActivity.setResult(Activity.RESULT_OK, intent);
        hostActivity.finish();
    }

    @Override
    public void onAvatarClick(Speaker speaker, int position) {
        // An avatar tap behaves exactly like the play button.
        onPlayClick(speaker, position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending page request and clears the field.
        cancelRequest();
    }
}

/*
 * Shows a paged list of works for one tag, with playback, a detail page and a way to start a new
 * synthesis from a sample. onLazyLoad reads cached works for the tag on CacheManager's executor
 * and posts message 100001. On its first handling, that message schedules requestFirstPage 600 ms
 * later through retryLoad. onResponse routes each answer by comparing its request object with
 * worksRequest or moreWorksRequest: the first page replaces worksResult and is saved to the cache,
 * and later pages are appended to it. worksResult is shared by the background cache task and the
 * main-thread handler, the adapter is created with the first list shown, and playback callbacks
 * redraw the adapter so the rows follow the player state.
 */
package com.iflytek.uvoice.biz.home.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.iflytek.addubbing.R;
import com.iflytek.common.system.BrowserLauncher;
import com.iflytek.common.util.StringUtil;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.commonbizhelper.LyricsParser;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.uvoice.biz.home.adapter.SampleItemAdapter;
import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.uvoice.common.view.ViewSources;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.VipInfoRequest;
import com.iflytek.uvoice.http.request.WorksListRequest;
import com.iflytek.uvoice.http.result.WorksRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.res.BaseBusinessFragment;
import com.iflytek.uvoice.res.SampleSoundWorksPlayActivity;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;
import com.iflytek.uvoice.util.CollectionUtil;
import com.iflytek.uvoice.util.SpeakerHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class SampleListFragment3 extends BaseBusinessFragment implements View.OnClickListener, RequestListener,
        SampleItemAdapter.OnWorksClickListener, ViewSources.ViewSource, XRecyclerView.LoadingListener {
    private Tag tag;
    private XRecyclerView recyclerView;
    private SampleItemAdapter adapter;
    /**
     * Current list data, taken from the cache or the first page and then grown in place by each
     * later page; null or empty means there is nothing to show.
     */
    private WorksRequestResult worksResult;
    /**
     * Stays true until message 100001 is first handled. It drives isLazyLoadEnabled and decides
     * whether that message starts a network refresh.
     */
    private boolean firstLoad = true;

    private WorksListRequest worksRequest;
    private WorksListRequest moreWorksRequest;
    private FreeWorksQueryRequest favoriteRequest;
    private VipInfoRequest configRequest;


    private int pageSize = 20;
    /**
     * Set to 0 for the first page and incremented before each load-more, so the third request
     * argument is 0, then 1, 2, and so on, with pageSize 20.
     */
    private int page;

    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyText;
    private ResizeOptions imageSize;

    private RecyclerView.RecycledViewPool viewPool;

    /**
     * Logs the event with so_ty=1 only while the fragment has a context, but always opens the
     * speaker screen, using the clicked view's own context.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (context != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("so_ty", "1");
                SunflowerHelper.logEvent(context, "1102001_01", params);
            }
            SpeakerHelper.open(v.getContext());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            tag = (Tag) bundle.getSerializable("tag");
        }

        if (tag != null) {
            Logger.debug("SampleListFragment", "onCreate() " + tag.getTagName());
        }

        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Two-thirds of the screen width, with the height at a 45:108 ratio scaled by 0.67 again.
        // For example, a 1080 px screen gives width (int) 723.6 = 723 and height (int)(723 / 108 *
        // 45 * 0.67) = 201.
        int width = (int) (screenWidth * 0.67f);
        int height = (int) (width / 108f * 45 * 0.67f);
        imageSize = new ResizeOptions(width, height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sample_list_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (XRecyclerView) view.findViewById(R.id.sample_tab_rv);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);

        // A shared pool of recycled views is attached only when this field already holds one.
        if (viewPool != null) {
            recyclerView.setRecycledViewPool(viewPool);
        }

        // Kept only until the first empty state is needed; ensureEmptyView inflates it and then
        // drops the reference.
        emptyStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the view is rebuilt after the first load, this redisplays the works already held.
        // On first creation, lazy loading posts the message instead.
        if (!firstLoad) {
            handler.sendEmptyMessage(100001);
        }
    }

    @Override
    protected void onLazyLoad() {
        if (tag != null) {
            Logger.debug("SampleListFragment", "requestOrLoadData() " + tag.getTagName());
        }

        // With nothing held, the cache is read off the main thread and the result is shown through
        // the handler. With no tag, nothing is posted, so firstLoad stays set.
        if (worksResult == null || worksResult.isEmpty()) {
            CacheManager.executeTask(new Runnable() {
                @Override
                public void run() {
                    if (tag != null) {
                        worksResult = CacheManager.getSampleWorks(tag.getTagName());
                        handler.sendEmptyMessage(100001);
                    }
                }
            });
        } else {
            handler.sendEmptyMessage(100001);
        }

        onPageShow();

        SunflowerHelper.logEvent(context, "0501000_06");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tag != null) {
            Logger.debug("SampleListFragment", "onResume() " + tag.getTagName());
        }
    }

    @Override
    public View getSourceView() {
        return recyclerView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tag != null) {
            Logger.debug("SampleListFragment", "onPause() " + tag.getTagName());
        }
    }

    @Override
    public void onLoadMore() {
        // tryLoadMore fails when there is no tag, no data yet or no further page, and the footer
        // then shows that the list has ended. The event is logged either way.
        if (!tryLoadMore()) {
            recyclerView.setNoMore(true);
        }
        SunflowerHelper.logEvent(context, "0501000_19", buildTagParams());
    }

    private HashMap<String, String> buildTagParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (tag != null) {
            params.put("c_id", String.valueOf(tag.getTagType()));
            params.put("c_n", tag.getTagName());
        }
        return params;
    }

    @Override
    public void onResponse(Response result, int errorCode) {
        if (result == null) {
            return;
        }
        // Compares request identity. An answer from a request that was cancelled and replaced
        // matches neither field and is ignored.
        if (result.getHttpRequest() == worksRequest) {
            handleFirstPageResult((WorksRequestResult) result, errorCode);
        } else if (result.getHttpRequest() == moreWorksRequest) {
            handleMoreResult((WorksRequestResult) result, errorCode);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == emptyView) {
            retryLoad();
        }
    }

    private void retryLoad() {
        // Shows the list and hides any empty view first, then starts the request after 600 ms.
        // onDestroyView removes the pending runnable.
        showEmptyState(false, false);
        handler.postDelayed(loadWorksRunnable, 600);
    }

    private Runnable loadWorksRunnable = new Runnable() {

        @Override
        public void run() {
            requestFirstPage();
        }
    };

    private void requestFirstPage() {
        if (tag != null) {
            // Cancels and drops any first-page request still pending, so only the newest one is
            // routed by onResponse. Caching is turned off so each refresh goes to the server.
            cancelWorksRequest();

            String tagname = tag.getTagName();
            page = 0;
            int start = 0;
            int count = pageSize;
            worksRequest = new WorksListRequest("1", tagname, start, count, this);
            worksRequest.setShouldCache(false);
            worksRequest.start(context);
        }
    }

    private void cancelWorksRequest() {
        if (worksRequest != null) {
            worksRequest.cancelRequest();
            worksRequest = null;
        }
    }

    // errorCode 1: network error, 2: timeout
    private void handleFirstPageResult(WorksRequestResult result, int errorCode) {
        // Network errors (1) and timeouts (2) are handled alike: the failure view appears only
        // when nothing is held, otherwise the earlier list stays.
        if (errorCode == 1) {
            if (worksResult == null || CollectionUtil.isEmpty(worksResult.works)) {
                showEmptyState(true, true);
            }
        } else if (errorCode == 2) {
            if (worksResult == null || CollectionUtil.isEmpty(worksResult.works)) {
                showEmptyState(true, true);
            }
        } else if (result.requestSuccess()) {
            // A successful answer replaces the data even when its list is empty. The empty view
            // then shows the "no resource" text instead of the network failure text.
            worksResult = result;
            if (!CollectionUtil.isEmpty(worksResult.works)) {
                showEmptyState(false, true);
                recyclerView.refreshComplete();
                showWorksList(result);
                // The footer either shows that the list has ended or is reset with
                // loadMoreComplete(1) so further pages can be asked for.
                if (!worksResult.hasMore()) {
                    recyclerView.setNoMore(true);
                } else {
                    recyclerView.loadMoreComplete(1);
                }
            } else {
                showEmptyState(true, false);
            }

            // Saved on every success, including an empty list. tag is non-null here because
            // requestFirstPage only sends a request when a tag is set.
            CacheManager.saveSampleWorks(result, tag.getTagName());
        } else {
            // Any other failure also leaves an existing list on screen.
            if (worksResult == null || worksResult.isEmpty()) {
                showEmptyState(true, true);
            }
        }
    }

    private void showWorksList(WorksRequestResult result) {
        setWorksList(result.works);
    }

    private void setWorksList(ArrayList<Works> list) {
        // The adapter is built and attached with the first list; later lists go through setWorks,
        // and a recreated list view is given the same adapter.
        if (adapter == null) {
            adapter = new SampleItemAdapter(context, list);
            adapter.setListener(this);

            recyclerView.setAdapter(adapter);
        } else {
            adapter.setWorks(list);
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * haveNoData true hides the list and shows the empty view; forServerError then chooses the
     * network failure text over the retry text. If the empty view could not be inflated, the list
     * stays visible. haveNoData false shows the list and hides the empty view if one exists.
     */
    private void showEmptyState(boolean haveNoData, boolean forServerError) {
        if (haveNoData) {
            ensureEmptyView();
            if (emptyText != null && emptyView != null) {
                if (forServerError) {
                    emptyText.setText(R.string.net_fail_tip);
                } else {
                    emptyText.setText(R.string.no_resource_try_click_again);
                }
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void ensureEmptyView() {
        // A ViewStub can only be inflated once, so the stub is cleared after use and later calls
        // reuse emptyView. Clicking the empty view reaches onClick, which calls retryLoad.
        if (emptyView == null && emptyStub != null) {
            emptyView = emptyStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            emptyStub = null;
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 100001:
                // Shows whatever worksResult holds, cached or fetched. While firstLoad is set,
                // the message also schedules a network refresh and clears firstLoad, and the
                // empty view is held back until that request answers.
                if (worksResult != null && !worksResult.isEmpty()) {
                    showWorksList(worksResult);
                } else {
                    if (!firstLoad) {
                        showEmptyState(true, false);
                    }
                }

                if (firstLoad) {
                    retryLoad();
                    firstLoad = false;
                }
                break;
        }
    }

    private boolean tryLoadMore() {
        // Needs a tag, existing data and a server report of more pages. Any earlier load-more
        // request is cancelled before the next one starts.
        if (tag != null && worksResult != null && worksResult.hasMore()) {
            cancelMoreRequest();
            String tagname = tag.getTagName();
            int nextPage = ++page;
            moreWorksRequest = new WorksListRequest("1", tagname, nextPage, pageSize, this);
            moreWorksRequest.start(context);
            return true;
        }
        return false;
    }


    private void cancelMoreRequest() {
        if (moreWorksRequest != null) {
            moreWorksRequest.cancelRequest();
            moreWorksRequest = null;
        }
    }

    private void handleMoreResult(WorksRequestResult result,
                                  int errorCode) {
        // Network errors and timeouts show a toast and end the footer with loadMoreComplete(-1). A
        // server failure shows the server's message and uses loadMoreComplete(0).
        if (errorCode == 1) {
            showToastResId(R.string.network_exception_retry_later);
            recyclerView.loadMoreComplete(-1);
        } else if (errorCode == 2) {
            showToastResId(R.string.network_timeout);
            recyclerView.loadMoreComplete(-1);
        } else if (result.requestSuccess()) {
            // A successful page with works is appended to worksResult and the adapter redraws. A
            // successful empty page ends the list.
            if (result.worksSize() > 0) {
                worksResult.addWorksList(result.works);
                adapter.notifyDataSetChanged();
                if (!worksResult.hasMore()) {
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

    @Override
    public void onItemClick(Works works, int position) {
        if (works != null) {
            Intent intent = new Intent(context, SampleSoundWorksPlayActivity.class);
            intent.putExtra("works", works);
            startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);


            SunflowerHelper.logEvent(context, "0501002_01", buildWorksParams(works, position));
        }
    }

    /**
     * Starts from the tag parameters and adds the works id, its name and the row index. For
     * example, position 3 adds i="3".
     */
    private HashMap<String, String> buildWorksParams(Works works, int position) {
        HashMap<String, String> params = buildTagParams();
        if (works != null) {
            params.put("au_tp_id", works.getWorksId());
            params.put("au_tp_n", works.getWorksName());
            params.put("i", String.valueOf(position));
        }
        return params;
    }

    @Override
    public void onPlayClick(Works works, int position) {
        // Works with a blank audio URL are ignored. tag.getTagType() expects tag to be set. A
        // return value of 1 from playAudio marks the row as selected and gives the adapter the
        // current play item; any other value only logs a different event.
        if (works != null && StringUtil.isNotBlank(works.audio_url)) {
            int ret = playAudio(works.audio_url, position, tag.getTagType());
            if (ret == 1) {
                if (adapter != null) {
                    adapter.setSelectedPosition(position);
                    adapter.setPlaylist(playItem);
                }

                SunflowerHelper.logEvent(context, "0501003_03", buildWorksParams(works, position));
            } else {
                SunflowerHelper.logEvent(context, "0501003_04", buildWorksParams(works, position));
            }
        }
    }

    @Override
    public void onMakeClick(final Works works) {
        // Playback stops first, even when works is null.
        stopPlay();
        final Context context = getContext();
        if (works != null) {
            // Works with several speakers cannot be remade here. A single-button dialog opens the
            // website from the cached app config, or the website string resource when the config
            // has none.
            if (works.hasMultiSpeaker()) {
                ConfirmDialog dialog = new ConfirmDialog(context, getString(R.string.unsupport_multianchor_tips), null, getString(R.string.enter_web_tips), null, false);
                dialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        AppBaseConfigResult config = CacheManager.getAppBaseConfig();
                        String url = null;
                        if (config != null && StringUtil.isNotBlank(config.website)) {
                            url = config.website;
                        }

                        if (StringUtil.isBlank((CharSequence) url)) {
                            url = getString(R.string.website);
                        }
                        BrowserLauncher.openUrl(context, url);
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
                dialog.showSingleButton();
                dialog.show();
            } else if (StringUtil.isNotBlank(works.getWorksText())) {
                openSynthesisPage(works);
            }
        }
    }

    private void openSynthesisPage(BaseWorks works) {
        SunflowerHelper.logEvent(getContext(), "FT01004");
        SynthInfo synthInfo = new SynthInfo();
        synthInfo.speaker_no = works.getSpeakerNo();
        synthInfo.bgmusic_no = works.getBgMusicNo();
        synthInfo.speaking_rate = String.valueOf(works.getSpeakerRate());
        // The works text goes through LyricsParser.filterText with the pattern for markers such as
        // [sd12], then through LyricsParser.format.
        synthInfo.speaking_text = LyricsParser.format(LyricsParser.filterText(works.getWorksText(), "\\[sd([0-9]+)\\]"));


        Speaker speaker = new Speaker();
        speaker.speaker_no = works.getSpeakerNo();
        speaker.speaker_name = works.getSpeakerName();
        speaker.img_url = works.getSpeakerImgUrl();
        speaker.is_vip = works.getSpeakerVip();

        BgMusic bgMusic = null;
        // Background music is passed only when both its number and audio URL are non-blank;
        // otherwise createIntent gets null.
        if (StringUtil.isNotBlank(works.getBgMusicNo()) &&
                StringUtil.isNotBlank(works.getBgMusicAudioUrl())) {
            bgMusic = new BgMusic();
            bgMusic.music_id = works.getBgMusicNo();
            bgMusic.music_name = works.getBgMusicName();
            bgMusic.audio_url = works.getBgMusicAudioUrl();
        }


        Intent intent = CreateWorkPresenter.createIntent(getContext(), synthInfo, speaker, bgMusic, works.getSpeakerRate(), works.getWorksId(), works.getWorksName(), null, null, null);
        // Type 1 maps to fromtype 1 and type 2 maps to fromtype 3. Any other type adds no fromtype
        // extra.
        int type = works.getType();
        if (type == 1) {
            intent.putExtra("fromtype", 1);
        } else if (type == 2) {
            intent.putExtra("fromtype", 3);
        }
        startActivity(intent);
    }

    @Override
    protected void onPlayStart() {
        super.onPlayStart();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayStop() {
        super.onPlayStop();
        if (adapter != null) {
            adapter.setPlaylist((MediaSource) null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayComplete() {
        super.onPlayComplete();
        if (adapter != null) {
            adapter.setPlaylist((MediaSource) null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayPause() {
        super.onPlayPause();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayResume() {
        super.onPlayResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            onPageShow();
            SunflowerHelper.logEvent(context, "0501000_06");
        } else {
            onPageHide();

            HashMap<String, String> params = new HashMap<String, String>();
            if (tag != null) {
                params.put("c_id", String.valueOf(tag.getTagType()));
                params.put("c_n", tag.getTagName());
            }
            SunflowerHelper.onPageEnd(context, "0501000_07", "0501000_06", params);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a retry scheduled by retryLoad from sending a request after the view is gone.
        handler.removeCallbacks(loadWorksRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (tag != null) {
            Logger.debug("SampleListFragment", "onStop() " + tag.getTagName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tag != null) {
            Logger.debug("SampleListFragment", "onDestroy() " + tag.getTagName());
        }
        // All four requests are cancelled here, so no answer reaches onResponse after destruction
        // through worksRequest or moreWorksRequest.
        cancelWorksRequest();
        cancelMoreRequest();
        cancelFavoriteRequest();
        cancelConfigRequest();
    }


    @Override
    protected boolean isLazyLoadEnabled() {
        // Tied to firstLoad, so this turns false once message 100001 has been handled, and later
        // view rebuilds are redrawn from onActivityCreated instead.
        return firstLoad;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void cancelConfigRequest() {
        if (configRequest != null) {
            configRequest.cancelRequest();
        }
    }

    private void cancelFavoriteRequest() {
        if (favoriteRequest != null) {
            favoriteRequest.cancelRequest();
        }
    }
}

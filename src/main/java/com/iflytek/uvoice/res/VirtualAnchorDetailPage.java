/*
 * Shows a swipeable pager of speaker cards above a list of the selected speaker's works, and plays
 * each speaker's sample audio. Selecting a card (the initial index, or any time the pager's scroll
 * state returns to 0) stops playback, resets the works state and rebuilds the list adapter. It
 * then either queries full speaker details or reuses cached works and prices, and starts the
 * speaker's sample. Responses arriving through this class's RequestListener are routed by
 * comparing the returning request object with the stored request fields, so a request that was
 * cancelled or replaced is simply dropped. Works are cached per speaker_no in memory and through
 * AppInitHelper, and prices in priceCache; both are passed on when the creation screen is opened
 * or a result is returned.
 */
package com.iflytek.uvoice.res;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.common.system.BrowserLauncher;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.NumberFormatter;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.LyricsParser;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.ViewPager;
import com.iflytek.controlview.ViewPagerAdapter;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.musicplayer.MediaPlayerWrapper;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.uvoice.helper.AppInitHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.LabelContext;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.SpeakerPriceListRequest;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.SpeakerWorksQryRequest;
import com.iflytek.uvoice.http.request.VipInfoRequest;
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;
import com.iflytek.uvoice.http.result.SpeakerQryResult;
import com.iflytek.uvoice.http.result.SpeakerWorksQryResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.iflytek.uvoice.res.adapter.VirtualAnchorDetailAdatper2;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;
import com.iflytek.uvoice.util.SpeakerHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 主播详情页
 */
public class VirtualAnchorDetailPage extends BasePage implements View.OnClickListener, RequestListener, VirtualAnchorDetailAdatper2.OnAnchorWorksListener, XRecyclerView.LoadingListener {

        /**
         * Lists the selected speaker's works; its pull and load-more callbacks arrive at
         * onLoadMore through setLoadingListener(this).
         */
        private XRecyclerView recyclerView;
    /**
     * Replaced by refreshAdapter on every speaker selection, so works appended for a previous
     * speaker are discarded with the old adapter.
     */
    private VirtualAnchorDetailAdatper2 adapter;
    private View contentLayout;
    private TextView createButton;
    private LinearLayoutManager layoutManager;
    /**
     * Inflated lazily from failedViewStub on the first failure and null until then; a click on it
     * reaches onClick, which retries loadSpeaker.
     */
    private View emptyView;
    private TextView emptyText;
    /**
     * Set to null once inflated, because a ViewStub can be inflated only once; ensureEmptyView
     * tests this to inflate just one time.
     */
    private ViewStub failedViewStub;

    //HeaderPager
    private ViewPager cardPager;

    /**
     * When true, openCreate hands the speaker and its price back to the caller through setResult
     * instead of starting the creation screen.
     */
    private boolean returnResult = false;
    /**
     * True only while a speaker sample started from this page is expected to be playing;
     * refreshPlayState shows the loading or pause icon only when it is set and clears it for any
     * other player state.
     */
    private boolean playing = false;
    /**
     * Shared with the caller; after a successful speaker query the loaded Speaker replaces the
     * entry at index, so the pager and later selections see the full data.
     */
    private ArrayList<Speaker> speakers;
    private Speaker speaker;
    /**
     * Position of the selected speaker in speakers; it is also sent as the "i" value in analytics
     * maps.
     */
    private int index;
    /**
     * onResponse compares each response's request with these fields by identity, so each field
     * must hold the live request; nulling or replacing a field makes a late reply match nothing.
     */
    private SpeakerQryRequest speakerRequest;
    private SpeakerWorksQryRequest worksRequest;
    private SpeakerWorksQryRequest moreWorksRequest;
    private SpeakerPriceListRequest priceRequest;
    private VipInfoRequest pendingRequest;
    /**
     * First works page plus any appended pages for the current speaker; its mCurPageIndex and
     * hasMore drive loadMoreWorks, and it is null right after a selection until works arrive.
     */
    private SpeakerWorksQryResult worksResult;
    private FreeWorksQueryRequest freeWorksRequest;
    /**
     * Keyed by speaker_no; it holds the same result object as worksResult, so pages appended later
     * also grow the cached entry.
     */
    private Map<String, SpeakerWorksQryResult> worksCache = new HashMap<String, SpeakerWorksQryResult>();
    /**
     * Keyed by speaker_no and filled only for speaker_type 1, because loadPrices requests prices
     * only for that type.
     */
    private Map<String, Speaker_price_listResult> priceCache = new HashMap<String, Speaker_price_listResult>();
    /**
     * Last page reported by onPageSelected; it is read when the scroll state returns to 0 to pick
     * the speaker.
     */
    private int currentPage;

    /**
     * Logs the click event only when an activity is attached, then opens SpeakerHelper with the
     * clicked view's context in every case.
     */
    private View.OnClickListener vipClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (activity != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("so_ty", "1");
                SunflowerHelper.logEvent(activity, "1102001_01", map);
            }
            SpeakerHelper.open(view.getContext());
        }
    };

    /**
     * An out-of-range index falls back to 0 and leaves speaker null; createView's selectSpeaker
     * then loads speakers.get(0), so the list needs at least one entry. Example: index 5 with 3
     * speakers becomes 0.
     */
    public VirtualAnchorDetailPage(AnimationActivity activity, ArrayList<Speaker> speakers, int index, boolean returnResult) {
        super(activity);
        this.speakers = speakers;
        this.index = index;
        if (this.index >= 0 && this.index < this.speakers.size()) {
            speaker = this.speakers.get(this.index);
        } else {
            this.index = 0;
        }
        this.returnResult = returnResult;

    }

    @Override
    protected View createView() {
        View onlinePage = LayoutInflater.from(activity).inflate(R.layout.virtualanchor_detail_layout, null);
        initViews(onlinePage);
        refreshAdapter();
        // cardPager is assigned only below, so the refreshPlayState reached through
        // playSpeakerAudio here updates no card icon; its catch absorbs the failed lookup.
        selectSpeaker(index, "createView");

        //HeaderPager
        cardPager = (ViewPager) onlinePage.findViewById(R.id.anchor_card_pager);
        // Reverse drawing order is requested along with a transformer that shrinks neighbouring
        // cards.
        cardPager.setPageTransformer(true, new CardScaleTransformer());
        if (speaker != null) {
            // speaker_type 2 and 1 select separate analytics event ids throughout this class; any
            // other type logs nothing.
            if (2 == speaker.speaker_type) {
                SunflowerHelper.logEvent(activity, "0704000_06");//真人主播详情页展示
            } else if (1 == speaker.speaker_type) {
                SunflowerHelper.logEvent(activity, "0703000_06");//虚拟主播详情页展示
            }

            // One card per entry in speakers; the count is read live, so replacing an entry in
            // place keeps positions stable.
            cardPager.setAdapter(new ViewPagerAdapter() {
                @Override
                public int getCount() {
                    return speakers.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view == o;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View viewCard = LayoutInflater.from(activity).inflate(R.layout.virtualanchor_detail_header_page_item, container, false);
                    container.addView(viewCard);

                    final Speaker cardSpeaker = speakers.get(position);
                    bindSpeaker(cardSpeaker, viewCard);
                    // The speaker_no tag lets refreshPlayState and onSpeakerLoaded find this card
                    // with findViewWithTag.
                    viewCard.setTag(cardSpeaker.speaker_no);
                    return viewCard;
                }

                // Removes the page view, so a card instantiated again is the only view with its
                // tag when findViewWithTag(speaker_no) looks it up.
                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            // Deferred to a later turn of the message loop, so the jump to the initial card runs
            // after createView has returned the page.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    cardPager.setCurrentItem(index);
                }
            });

            cardPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only records the position; the speaker is switched when the scroll state
                    // reaches 0.
                    currentPage = position;
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onPageScrollStateChanged(int from) {
                    Log.d("VirtualAnchorDetailEntity", "onAnchorPlay onAnchorSelect() from = " + from);
                    //刷新adapter,切换到新的主播
                    if (from == 0) {
                        playing = false;
                        refreshPlayState();
                        selectSpeaker(currentPage,"onPageScrollStateChanged");
                    }

                }
            });
        }

        return onlinePage;
    }


    /**
     * Scales each card by 0.75 + 0.25 × (1 − |position|): the centred card is 1.0, a card one page
     * away is 0.75 and a card halfway is 0.875. Cards on the left pivot on their right edge and
     * cards on the right on their left edge, so shrinking pulls them toward the centre card. At
     * |position| 2 the scale drops to 0.5.
     */
    private static final class CardScaleTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            float scale = 0.75f + 0.25f * (1 - Math.abs(position));
            if (position < 0) {
                ViewCompat.setPivotX(page, page.getWidth());
                ViewCompat.setPivotY(page, page.getHeight() / 2);
            } else if (position == 0) {
                ViewCompat.setPivotX(page, page.getWidth() / 2);
                ViewCompat.setPivotY(page, page.getHeight() / 2);

            } else {
                ViewCompat.setPivotX(page, 0);
                ViewCompat.setPivotY(page, page.getHeight() / 2);
            }
            ViewCompat.setScaleX(page, scale);
            ViewCompat.setScaleY(page, scale);


        }
    }

    /**
     * Fills one card from the given speaker. The click handlers capture that speaker but read the
     * field index when clicked, so the logged "i" is the selected index, not this card's position.
     */
    private void bindSpeaker(final Speaker speaker, View viewItem) {
        SimpleDraweeView headerImageView = (SimpleDraweeView) viewItem.findViewById(R.id.header_img);
        if (StringUtil.isNotBlank(speaker.img_url)) {
            ImageLoader.load((DraweeView) headerImageView, speaker.img_url);
        } else {
            headerImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.auther_img));
        }

        TextView header_anchor_name = (TextView) viewItem.findViewById(R.id.anchor_name);
        header_anchor_name.setText(speaker.speaker_name);

        TextView anchorTag = (TextView) viewItem.findViewById(R.id.anchor_tag);

        // Only the first label is shown, and only when it is non-null.
        if (speaker.labels != null && speaker.labels.size() > 0 && speaker.labels.get(0) != null) {
            anchorTag.setVisibility(View.VISIBLE);
            VirtualAnchorAdapter.applyLabel(new LabelContext(this.activity), speaker.labels.get(0), anchorTag);
        } else {
            anchorTag.setVisibility(View.GONE);
        }

        TextView vipFreeTag = (TextView) viewItem.findViewById(R.id.tag_vip_free);
        if (SpeakerHelper.isVip(speaker)){
        }
        // Runs after the isVip check, so the free tag ends hidden on every card whatever that
        // check returned.
        vipFreeTag.setVisibility(View.GONE);

        TextView anchorDialect = (TextView) viewItem.findViewById(R.id.anchor_dialect);
        anchorDialect.setText(speaker.speaker_language);
        TextView anchorCategory = (TextView) viewItem.findViewById(R.id.anchor_category);
        anchorCategory.setText(speaker.speaker_specialty);

        TextView useTimesTV = (TextView) viewItem.findViewById(R.id.use_counts_tv);
        // used_times is a string; a non-blank value is formatted and suffixed, and a blank one
        // hides the counter.
        if (StringUtil.isNotBlank(speaker.used_times)) {
            useTimesTV.setVisibility(View.VISIBLE);
            useTimesTV.setText(NumberFormatter.formatNumericString(speaker.used_times) + "次配音");
        } else {
            useTimesTV.setVisibility(View.GONE);
        }

        PlayButton playButton = (PlayButton) viewItem.findViewById(R.id.play);
        playButton.setPlayStatusIcon(R.drawable.anchor_list_play_start);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSpeakerAudio(speaker, index,"playButton");


            }
        });
        playButton.setContentSize(DensityUtils.dpToPx(42f, activity));
        // btn_play and the PlayButton above both start the card speaker's sample through
        // playSpeakerAudio.
        viewItem.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSpeakerAudio(speaker, index,"playBtn");
            }
        });

        // onCreateClick acts on the selected speaker field, not on the speaker bound to this card.
        viewItem.findViewById(R.id.btn_make).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateClick();

            }
        });

    }

    /**
     * Updates the play icon of the current speaker's card only. It shows the loading spinner for
     * OPENING or PREPARE, the pause icon for PLAYING, and the play icon otherwise. The player must
     * report a source whose name equals the speaker's audio_url while playing is true. Any
     * exception, such as a null speaker or pager, is caught and printed.
     */
    private void refreshPlayState() {
        try {
            long currentTime = System.currentTimeMillis();
            boolean isPlaying = false;
            boolean isLoading = false;
            View viewItem = cardPager.findViewWithTag(speaker.speaker_no);
            if (viewItem != null) {
                ImageView playImage = (ImageView) viewItem.findViewById(R.id.play_image);
                ProgressBar loading = (ProgressBar) viewItem.findViewById(R.id.loading);
                if (context != null) {
                    PlayerService service = PlayerHelper.getService();
                    if (service != null) {
                        MediaSource source = service.getCurrentSource();
                        MediaPlayerWrapper.PlaybackState state = service.getPlayState();
                        // When a work's audio is playing, the source name differs from
                        // speaker.audio_url, so the card shows the play icon.
                        if ((source != null && speaker != null && source.getName() != null && source.getName().equals(speaker.audio_url)) && playing) {
                            if (state == MediaPlayerWrapper.PlaybackState.OPENING
                                    || state == MediaPlayerWrapper.PlaybackState.PREPARE) {
                                isLoading = true;
                            } else if (state == MediaPlayerWrapper.PlaybackState.PLAYING) {
                                isPlaying = true;
                            } else {
                                // Any other state clears playing, so the card keeps its play icon
                                // until playSpeakerAudio sets the flag again.
                                playing = false;
                            }
                        }
                    }
                }
                if (isPlaying) {//正在播放
                    PlayerHelper.getService().refreshState();
                    loading.setVisibility(View.GONE);
                    playImage.setVisibility(View.VISIBLE);
                    playImage.setBackgroundResource(R.drawable.ic_anchor_detail_pause);
                } else if (isLoading) {//加载中
                    playImage.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                } else {
                    loading.setVisibility(View.GONE);
                    playImage.setVisibility(View.VISIBLE);
                    playImage.setBackgroundResource(R.drawable.ic_anchor_detail_play);
                }

                Logger.debug("VirtualAnchorDetailEntity", "耗时：" + (System.currentTimeMillis() - currentTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View onlinePage) {
        contentLayout = onlinePage.findViewById(R.id.content_layout);
        recyclerView = (XRecyclerView) onlinePage.findViewById(R.id.recyclerview);
        createButton = (TextView) onlinePage.findViewById(R.id.create_btn);

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(true);

        recyclerView.setLoadingListener(this);//设置加载更多的监听
        // Logs a per-type swipe event each time the list comes to rest, but only when a speaker is
        // selected.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(speaker != null) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {//静止时统计
                        if (2 == speaker.speaker_type) {
                            SunflowerHelper.logEvent(activity, "0704001_02");//真人主播详情页滑动

                        } else if (1 == speaker.speaker_type) {
                            SunflowerHelper.logEvent(activity, "0703001_02");//虚拟主播详情页滑动

                        }

                    }
                }
            }
        });


        createButton.setOnClickListener(this);

        // On the out-of-range constructor path speaker is still null here, so the button keeps its
        // layout text until selectSpeaker updates it.
        updateCreateButton();

        failedViewStub = (ViewStub) onlinePage.findViewById(R.id.query_failed_view_stub);

        // left_nav finishes the hosting activity directly.
        onlinePage.findViewById(R.id.left_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Types other than 1 and 2 leave the button text unchanged from the previous speaker.
     */
    private void updateCreateButton() {
        if (speaker != null) {
            if (speaker.speaker_type == 1) {
                createButton.setText(R.string.create_withvirtualanchor_tips);
            } else if (speaker.speaker_type == 2) {
                createButton.setText(R.string.create_withrealanchor_tips);
            }
        }
    }

    /**
     * netError chooses between the network-failure text and the retry text. When ensureEmptyView
     * could not produce a view, the content stays visible.
     */
    private void showEmptyState(boolean show, boolean netError) {
        if (show) {
            ensureEmptyView();
            if (emptyText != null && emptyView != null) {
                if (netError) {
                    emptyText.setText(R.string.net_fail_tip);
                } else {
                    emptyText.setText(R.string.no_resource_try_click_again);
                }
                contentLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void ensureEmptyView() {
        if (emptyView == null && failedViewStub != null) {
            emptyView = failedViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            // A click on the inflated empty view reaches onClick, which calls loadSpeaker.
            emptyView.setOnClickListener(this);
            failedViewStub = null;
        }
    }

    /**
     * Builds a fresh adapter around the current speaker; selectSpeaker and onSpeakerLoaded call
     * this, and works must be appended again afterwards.
     */
    private void refreshAdapter() {
        adapter = new VirtualAnchorDetailAdatper2(activity, speaker,  this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public CharSequence getTitle() {
        return "主播详情";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only a dialog whose result code is 0 cancels the speaker and works requests; nulling
        // those fields makes any late reply unmatched in onResponse.
        switch (((LoadingDialog) dialog).getResultCode()) {
            case 0:
                cancelSpeakerRequest();
                cancelWorksRequest();
                break;
        }
    }

    @Override
    public void onTimeout(LoadingDialog dialog, int code) {

    }

    @Override
    public void onLoadMore() {
        // When no further page is requested, setNoMore(true) is called at once.
        boolean loadingMore = loadMoreWorks();
        if (!loadingMore) {
           recyclerView.setNoMore(true);
        }
    }

    /**
     * Cancels any earlier query first, so only the newest reply matches speakerRequest. The
     * loading dialog shown here stays open after a successful reply until loadWorks finds cached
     * works or onWorksLoaded runs.
     */
    private void loadSpeaker() {
        if (speaker != null) {
            cancelSpeakerRequest();
            speakerRequest = new SpeakerQryRequest(this, speaker.speaker_no);
            speakerRequest.start(activity);
            showLoadingDialog(-1, true, -1);
        }
    }

    private void cancelSpeakerRequest() {
        if (speakerRequest != null) {
            speakerRequest.cancelRequest();
            speakerRequest = null;
        }
    }

    /**
     * Runs only for speaker_type 1. A cached non-empty list is attached to the speaker at once;
     * otherwise a new price request replaces any earlier one.
     */
    private void loadPrices() {
        if (speaker != null && speaker.speaker_type == 1) {

            Speaker_price_listResult result = priceCache.get(speaker.speaker_no);
            if (result != null && result.size() > 0) {
                speaker.realPrices = result.speakerPrices;
                adapter.notifyDataSetChanged();

            } else {
                cancelPriceRequest();
                priceRequest = new SpeakerPriceListRequest(this, speaker.speaker_no, 20, 0);
                priceRequest.start(activity);
            }
        }
    }

    private void cancelPriceRequest() {
        if (priceRequest != null) {
            priceRequest.cancelRequest();
            priceRequest = null;
        }
    }

    /**
     * Looks works up in worksCache first, then in AppInitHelper's cache, copying a hit into
     * worksCache. A hit dismisses the loading dialog and sets worksResult so loadMoreWorks
     * continues from its mCurPageIndex. A miss requests page 0 with the same 20 used by
     * loadMoreWorks.
     */
    private void loadWorks() {
        if (speaker != null) {
            SpeakerWorksQryResult result = worksCache.get(speaker.speaker_no);
            if (result == null || result.size() <= 0) {
                result = AppInitHelper.getCachedWorks(speaker.speaker_no);
                if (result != null && result.size() > 0) {
                    worksCache.put(speaker.speaker_no, result);
                }
            }

            if (result != null && result.size() > 0) {
                dismissLoadingDialog();

                worksResult = result;
                adapter.appendWorks(result.works);

            } else {
                cancelWorksRequest();
                worksRequest = new SpeakerWorksQryRequest(this, 0, 20, true, speaker.speaker_no);
                worksRequest.start(activity);
            }
        }
    }

    private void cancelWorksRequest() {
        if (worksRequest != null) {
            worksRequest.cancelRequest();
            worksRequest = null;
        }
    }

    /**
     * Requests page mCurPageIndex + 1; for example, after page 0 it asks for page 1. It returns
     * false without a request while worksResult is null (first page pending or selection just
     * changed) or when hasMore is false. The earlier moreWorksRequest is replaced, not cancelled,
     * so its reply no longer matches.
     */
    private boolean loadMoreWorks() {
        boolean loadingMore = false;
        if (speaker != null && worksResult != null && worksResult.hasMore()) {
            moreWorksRequest = new SpeakerWorksQryRequest(this, worksResult.mCurPageIndex + 1, 20, false, speaker.speaker_no);
            moreWorksRequest.start(activity);
            loadingMore = true;
        }
        return loadingMore;
    }

    @Override
    public void onClick(View v) {
        if (v == emptyView) {
            loadSpeaker();
        }else if (v==createButton){
            onCreateClick();
        }
    }

    /**
     * Type 1 opens creation, and type 2 opens a share dialog for shop_mobile_url. FT02004 is
     * logged for every non-null speaker, including other types.
     */
    private void onCreateClick() {
        if (speaker != null){
            HashMap<String,String> map = new HashMap<>();
            map.put("sp_n",speaker.speaker_name);
            map.put("sp_id",speaker.speaker_no);
            map.put("i",String.valueOf(index));
            if (speaker.speaker_type == 1) {
                openCreate(speaker);
                SunflowerHelper.logEvent(activity,"0703006_01",map);//开始配音按钮点击
            } else if (speaker.speaker_type == 2) {
                new SharePlatformDialog(activity, speaker.shop_mobile_url).show();
                SunflowerHelper.logEvent(activity,"0704006_01",map);
            }
            SunflowerHelper.logEvent(activity,"FT02004",map);//主播试听页创建作品按钮点击

        }

    }


    private void cancelPendingRequest() {
        if (pendingRequest != null) {
            pendingRequest.cancelRequest();
        }
    }

    /**
     * Uses freeWorksListener rather than this, so its reply bypasses onResponse's routing.
     */
    private void requestFreeWorks() {
        cancelFreeWorks();
        freeWorksRequest = new FreeWorksQueryRequest(freeWorksListener);
        freeWorksRequest.start(activity);
    }

    private void cancelFreeWorks() {
        if (freeWorksRequest != null) {
            freeWorksRequest.cancelRequest();
        }
    }

    /**
     * With response code 0, a VIP result opens creation and a non-VIP result goes on to the
     * free-works query, leaving the loading dialog for freeWorksListener to dismiss. Any other
     * code dismisses the dialog and opens creation anyway.
     */
    private RequestListener vipInfoListener = new RequestListener() {

        @Override
        public void onResponse(Response response, int responseCode) {
            if (responseCode == 0) {
                UserVipInfoRequestResult userVipInfoRequestResult = (UserVipInfoRequestResult) response;
                if (userVipInfoRequestResult.requestSuccess() && SpeakerHelper.isVip(userVipInfoRequestResult)) {
                    dismissLoadingDialog();
                    openCreate(speaker);
                } else {
                    requestFreeWorks();
                }
            } else {
                dismissLoadingDialog();
                openCreate(speaker);
            }
        }
    };

    /**
     * Always dismisses the dialog. With code 0, creation opens only when the result does not
     * report success; with any other code it opens directly.
     */
    private RequestListener freeWorksListener = new RequestListener() {

        @Override
        public void onResponse(Response response, int responseCode) {
            dismissLoadingDialog();
            if (responseCode == 0) {
                FreeWorksQueryResult result = (FreeWorksQueryResult) response;
                if (!result.requestSuccess()) {
                    openCreate(speaker);
                }
            } else {
                openCreate(speaker);
            }
        }
    };

    /**
     * Both paths stop playback. The price extra comes from priceCache and is null when no prices
     * were loaded, as for speaker_type 2. The result path returns the speaker under "speakers" and
     * finishes the activity; the other path builds the creation intent with fromtype 2.
     */
    private void openCreate(Speaker speaker) {

        if (returnResult) {
            Intent intent = new Intent();
            intent.putExtra("speakers", speaker);
            intent.putExtra("price", priceCache.get(speaker.speaker_no));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            stopPlayback();
        } else {
            Intent intent = CreateWorkPresenter.createIntent(activity, null, speaker, null, Integer.MIN_VALUE, null, null, null, priceCache.get(speaker.speaker_no), null);
            intent.putExtra("fromtype", 2);
            activity.startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
            stopPlayback();
        }
    }

    /**
     * A reply whose request matches none of the four fields, because it was cancelled or
     * superseded, is ignored.
     */
    @Override
    public void onResponse(Response response, int requestCode) {
        if (response.getHttpRequest() == speakerRequest) {
            onSpeakerLoaded(response, requestCode);
        } else if (response.getHttpRequest() == worksRequest) {
            onWorksLoaded(response, requestCode);
        } else if (response.getHttpRequest() == moreWorksRequest) {
            onMoreWorksLoaded(response, requestCode);
        } else if (response.getHttpRequest() == priceRequest) {
            onPricesLoaded(response, requestCode);
        }
    }

    /**
     * Codes 1 and 2 both show the network-failure empty state. On success, the loaded speaker
     * replaces the field and its list entry, its card is rebound, and hasRequest is set so a later
     * selection of this index skips the query. Works and prices then load.
     */
    private void onSpeakerLoaded(Response response, int requestCode) {
        if (requestCode == 1) {
            dismissLoadingDialog();
            showEmptyState(true, true);
        } else if (requestCode == 2) {
            dismissLoadingDialog();
            showEmptyState(true, true);
        } else {
            SpeakerQryResult result = (SpeakerQryResult) response;
            if (result.requestSuccess() && result.speaker != null) {
                showEmptyState(false, false);
                speaker = result.speaker;
                View viewPagerItem = cardPager.findViewWithTag(speaker.speaker_no);
                bindSpeaker(speaker, viewPagerItem);
                refreshAdapter();
                speaker.hasRequest = true;
                speakers.remove(index);
                speakers.add(index, speaker);

                updateCreateButton();
                loadWorks();
                loadPrices();
            } else {
                dismissLoadingDialog();
                showEmptyState(true, false);
            }
        }
    }

    /**
     * Dismisses the dialog for every code. Only a successful non-empty reply is stored, in both
     * caches, and appended; otherwise worksResult stays null and the next onLoadMore sets no-more.
     */
    private void onWorksLoaded(Response response, int requestCode) {
        dismissLoadingDialog();
        if (requestCode == 0) {
            SpeakerWorksQryResult result = (SpeakerWorksQryResult) response;
            if (result.requestSuccess() && result.size() > 0) {
                worksResult = result;
                AppInitHelper.cacheWorks(worksResult, speaker.speaker_no);
                worksCache.put(speaker.speaker_no, worksResult);
                recyclerView.refreshComplete();
                adapter.appendWorks(result.works);

                // With no further pages, load-more is switched off; otherwise the footer is reset
                // with status 1.
                if (!worksResult.hasMore()) {
                   recyclerView.setNoMore(true);
                }else {
                    recyclerView.loadMoreComplete(1);
                }
            }
        }
    }

    /**
     * Code 1 shows the network-exception toast and code 2 the timeout toast. A successful page is
     * appended to worksResult in place, and mCurPageIndex becomes the request's pageIndex: after
     * page 1 arrives the next request asks for page 2. An empty successful page ends loading, and
     * a failed reply shows the server message.
     */
    private void onMoreWorksLoaded(Response response, int requestCode) {
        if (requestCode == 1) {
            showToastById(R.string.network_exception_retry_later);
            recyclerView.loadMoreComplete(-1);
        } else if (requestCode == 2) {
            showToastById(R.string.network_timeout);
            recyclerView.loadMoreComplete(-1);
        } else {
            SpeakerWorksQryResult result = (SpeakerWorksQryResult) response;
            if (result.requestSuccess()) {
                if (result.size() > 0) {
                    worksResult.addList(result.works);
                    worksResult.mCurPageIndex = moreWorksRequest != null ? moreWorksRequest.pageIndex : 0;
                    adapter.appendWorks(result.works);

                    if (!worksResult.hasMore()) {
                       recyclerView.setNoMore(true);
                    }else {
                        recyclerView.loadMoreComplete(1);
                    }

                    worksCache.put(speaker.speaker_no, worksResult);
                } else {
                   recyclerView.setNoMore(true);
                }
            } else {
                showToast(result.getMessage());
                recyclerView.loadMoreComplete(0);
            }
        }
    }

    /**
     * The first price must name the current speaker_no. selectSpeaker does not cancel price
     * requests, so this check keeps a list that arrives after a switch off the new speaker.
     */
    private void onPricesLoaded(Response response, int requestCode) {
        cancelPriceRequest();
        if (requestCode == 0) {
            Speaker_price_listResult result = (Speaker_price_listResult) response;
            if (result.requestSuccess() && result.size() > 0) {
                SpeakerPrice price = result.speakerPrices.get(0);
                if (price != null && price.speaker_id != null && price.speaker_id.equals(speaker.speaker_no)) {
                    speaker.realPrices = result.speakerPrices;
                    adapter.notifyDataSetChanged();
                    priceCache.put(speaker.speaker_no, result);
                }
            }
        }
    }

    /**
     * 选择说话人
     */
    @SuppressLint("LongLogTag")
    public void selectSpeaker(int index, String from) {
        // Stops playback, cancels the speaker and works queries, and drops the more-works request
        // and worksResult, so late replies are ignored and load-more cannot continue the old list.
        // index must be within speakers.
        this.index = index;
        stopPlayback();
        cancelSpeakerRequest();
        cancelWorksRequest();
        moreWorksRequest = null;
        worksResult = null;


        speaker = speakers.get(this.index);
        updateCreateButton();
        refreshAdapter();
        // A speaker already queried reuses cached or requested works and prices; otherwise the
        // detail query runs first and loads them on success.
        if (speaker.hasRequest) {
            loadWorks();
            loadPrices();
        } else {
            loadSpeaker();
        }
       // Every selection starts the new speaker's sample automatically.
       playSpeakerAudio(speaker, this.index, "onAnchorSelect");
    }

    /**
     * 播放说话人的音乐
     */
    @SuppressLint("LongLogTag")
    public void playSpeakerAudio(Speaker speaker, int index, String from) {
        // playing is set before playAudio, so the refreshPlayState call can show loading or pause.
        // A return of 1 logs success and 0 logs failure; the event type comes from this.speaker,
        // not the argument.
        if (speaker != null && StringUtil.isNotBlank(speaker.audio_url)) {
            playing = true;
            int playResult = playAudio(speaker.audio_url, index, 1);

            HashMap<String,String> map = new HashMap<>();
            map.put("sp_n",speaker.speaker_name);
            map.put("sp_id",speaker.speaker_no);
            map.put("i",String.valueOf(index));
            refreshPlayState();
            if (playResult == 1) {
                if (adapter != null) {
                    updateCreateButton();
                }

                if (this.speaker != null) {
                    if (1 == this.speaker.speaker_type) {
                        SunflowerHelper.logEvent(activity,"0703002_03",map);//虚拟主播头像播放成功
                    } else if (2 == this.speaker.speaker_type) {
                        SunflowerHelper.logEvent(activity,"0704002_03",map);//真人主播播放成功

                    }
                }
            } else if (playResult == 0) {
                if (1 == this.speaker.speaker_type) {
                    SunflowerHelper.logEvent(activity,"0703002_04",map);//虚拟主播头像播放失败

                } else if (2 == this.speaker.speaker_type) {
                    SunflowerHelper.logEvent(activity,"0704002_04",map);//真人主播头像播放失败

                }

            }
        }
    }

    /**
     * Clears playing because a work replaces the speaker sample; the card icon reflects this on
     * the next refreshPlayState call.
     */
    @Override
    public void onPlayClick(Works works, int i) {
        if (works != null && StringUtil.isNotBlank(works.audio_url)) {
            playing = false;
            HashMap<String,String> map = new HashMap<>();
            if (speaker != null){
                map.put("sp_n",speaker.speaker_name);
                map.put("sp_id",speaker.speaker_no);
            }
            map.put("au_tp_id",works.works_id);
            map.put("au_tp_n",works.works_name);
            map.put("i",String.valueOf(i));

            int playResult = playAudio(works.audio_url, i, 2);
            if (playResult == 1) {
                if (1 == speaker.speaker_type) {
                    SunflowerHelper.logEvent(activity,"0703004_03",map);//虚拟主播作品试听播放成功
                } else if (2 == speaker.speaker_type) {
                    SunflowerHelper.logEvent(activity,"0704004_03",map);//真人主播作品试听播放成功

                }
            } else if (playResult == 0) {
                if (1 == speaker.speaker_type) {
                    SunflowerHelper.logEvent(activity,"0703004_04",map);//虚拟主播作品试听播放失败
                } else if (2 == speaker.speaker_type) {
                    SunflowerHelper.logEvent(activity,"0704004_04",map);//真人主播作品试听播放失败

                }
            }
        }
    }

    /**
     * Only speaker_type 1 opens the sample works player; other types only build the analytics map.
     */
    @Override
    public void onItemClick(Works works, int i) {
        if (works != null) {
            HashMap<String,String> map = new HashMap<>();
            if (speaker != null){
                map.put("sp_n",speaker.speaker_name);
                map.put("sp_id",speaker.speaker_no);
            }
            map.put("au_tp_id",works.works_id);
            map.put("au_tp_n",works.works_name);
            map.put("i",String.valueOf(i));

            if (speaker.speaker_type == 1) {
                Intent intent = new Intent(activity, SampleSoundWorksPlayActivity.class);
                intent.putExtra("works", works);
                activity.startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
                SunflowerHelper.logEvent(activity,"0703003_01",map);//虚拟主播作品试听页展示

            }
        }
    }

    /**
     * Only speaker_type 1 opens the category screen, with a Tag carrying just the clicked name.
     */
    @Override
    public void onTagClick(Works works, String tag, int i) {
        if (activity != null && tag != null) {
            HashMap<String,String> map = new HashMap<>();
            if (speaker != null){
                map.put("sp_n",speaker.speaker_name);
                map.put("sp_id",speaker.speaker_no);
            }
            map.put("au_tp_id",works.works_id);
            map.put("au_tp_n",works.works_name);
            map.put("i",String.valueOf(i));
            map.put("tag_c_n",tag);
            if (1 == speaker.speaker_type) {
                Intent intent = new Intent(activity, CategoryDetailActivity.class);
                Tag categoryTag = new Tag();
                categoryTag.setTagName(tag);
                intent.putExtra("extra_tag", categoryTag);
                activity.startActivityWithAnim(intent);
                SunflowerHelper.logEvent(activity,"0703005_01",map);//虚拟主播标签点击
            }
        }
    }

    /**
     * Multi-speaker works cannot be synthesized here; the dialog opens the configured website,
     * falling back to the string resource when the config value is missing or blank. Other works
     * are synthesized only when their text is non-blank.
     */
    @Override
    public void onWorksClick(Works works) {
        if (works != null) {
            SunflowerHelper.logEvent(activity,"FT02005");//主播试听页立即合成按钮点击
            if (works.hasMultiSpeaker()) {
                ConfirmDialog confirmDialog = new ConfirmDialog(activity, activity.getString(R.string.unsupport_multianchor_tips), null, activity.getString(R.string.enter_web_tips), null, false);
                confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirmed() {

                        AppBaseConfigResult appBaseConfigResult = CacheManager.getAppBaseConfig();
                        String webSite = null;
                        if (appBaseConfigResult != null && StringUtil.isNotBlank(appBaseConfigResult.website)) {
                            webSite = appBaseConfigResult.website;
                        }
                        if (StringUtil.isBlank(webSite)) {
                            webSite = activity.getString(R.string.website);
                        }
                        pausePlayback();
                        BrowserLauncher.openUrl(activity, webSite);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
                confirmDialog.showSingleButton();
                confirmDialog.show();
            } else {
                if (StringUtil.isNotBlank(works.getWorksText())) {
                    synthesize((BaseWorks) works);
                }
            }
        }
    }


    /**
     * Starts the creation activity first and then pauses this page's playback.
     */
    private void synthesize(BaseWorks baseWorks) {

        startSynthesis(baseWorks, null);
        pausePlayback();
    }

    /**
     * Builds the synthesis input from the work itself, filtering its text with a pattern for
     * markers such as "[sd12]" before formatting. The speaker is rebuilt from the work's fields,
     * not taken from the page. Background music is attached only when both its id and audio URL
     * are non-blank. Type 1 maps to fromtype 1, type 2 to 3, and other types set none.
     */
    private void startSynthesis(BaseWorks baseWorks, Scene scene) {
        SynthInfo synthInfo = new SynthInfo();
        synthInfo.speaker_no = baseWorks.getSpeakerNo();
        synthInfo.bgmusic_no = baseWorks.getBgMusicNo();
        synthInfo.speaking_rate = String.valueOf(baseWorks.getSpeakerRate());
        String originalText = LyricsParser.filterText(baseWorks.getWorksText(), "\\[sd([0-9]+)\\]");
        synthInfo.speaking_text = LyricsParser.format(originalText);

        Speaker speaker = new Speaker();
        speaker.speaker_no = baseWorks.getSpeakerNo();
        speaker.speaker_name = baseWorks.getSpeakerName();
        speaker.img_url = baseWorks.getSpeakerImgUrl();
        speaker.is_vip = baseWorks.getSpeakerVip();

        BgMusic bgMusic = null;
        if (StringUtil.isNotBlank(baseWorks.getBgMusicNo()) && StringUtil.isNotBlank(baseWorks.getBgMusicAudioUrl())) {
            bgMusic = new BgMusic();
            bgMusic.music_id = baseWorks.getBgMusicNo();
            bgMusic.music_name = baseWorks.getBgMusicName();
            bgMusic.audio_url = baseWorks.getBgMusicAudioUrl();
        }

        Intent intent = CreateWorkPresenter.createIntent(activity, synthInfo, speaker, bgMusic, baseWorks.getSpeakerRate(), baseWorks.getWorksId(), baseWorks.getWorksName(), null, null, scene);
        if (baseWorks.getType() == 1) {
            intent.putExtra("fromtype", 1);
        } else if (baseWorks.getType() == 2) {
            intent.putExtra("fromtype", 3);
        }
        activity.startActivity(intent);
    }

    /**
     * This hook and the four below it redraw the card icon and the list, so state changes
     * elsewhere show up on this page.
     */
    @Override
    protected void onResume() {
        refreshPlayState();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onLogout() {
        refreshPlayState();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onLogin() {
        refreshPlayState();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onVipStatusChanged() {
        refreshPlayState();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onNetworkChanged() {
        refreshPlayState();
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels the VIP and free-works requests and closes the per-type page-duration event opened
     * with the matching show event id.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelPendingRequest();
        cancelFreeWorks();
        if (speaker != null){
            if (1 == speaker.speaker_type) {
                SunflowerHelper.onPageEnd(activity,"0703000_07","0703000_06");

            } else if (2 == speaker.speaker_type) {
                SunflowerHelper.onPageEnd(activity,"0704000_07","0704000_06");
            }
        }
    }
}

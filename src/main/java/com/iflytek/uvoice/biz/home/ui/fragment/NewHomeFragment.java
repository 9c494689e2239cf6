/*
 * Builds the home screen: it inflates the layout, wires every view in initViews, then creates a
 * HomePresenter that pushes banners, tags and speakers back through the HomeView callbacks. The
 * tags list is one shared instance, read both by the channel pager adapter and by the tab
 * navigator adapter, so showTags changes it in place and then notifies both. The app bar offset
 * and the scroll offset of the visible channel list are added together to decide whether the make
 * button fades out or in. Pull-to-refresh asks the presenter to reload only while the app bar is
 * fully expanded and the network is up.
 */
package com.iflytek.uvoice.biz.home.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.NetworkUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.util.CollectionUtil;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.uvoice.biz.home.adapter.HomeChannelAdapter;
import com.iflytek.uvoice.biz.home.presenter.HomePresenter;
import com.iflytek.uvoice.biz.home.ui.view.BannerView;
import com.iflytek.uvoice.biz.home.ui.view.HomeView;
import com.iflytek.uvoice.biz.home.ui.view.SpeakerItemView;
import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.uvoice.common.recyclerview.CommonViewAdapter;
import com.iflytek.uvoice.common.recyclerview.ItemData;
import com.iflytek.uvoice.common.recyclerview.ItemDataUtils;
import com.iflytek.uvoice.common.recyclerview.ItemDelegate;
import com.iflytek.uvoice.common.view.ViewSources;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.res.BaseBusinessFragment;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.MatrixVirtualAnchorActivity;
import com.iflytek.uvoice.res.MatrixVirtualAnchorDetailActivity;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;
import com.iflytek.uvoice.user.MineActivity;
import com.iflytek.widget.SimplePagerTitleView;
import com.iflytek.widget.SimplePagerTitleView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * Acts as the HomeView for HomePresenter; the presenter drives it through showBanners, showTags,
 * showSpeakers, showLoading, hideRefresh and showEmpty.
 */
public class NewHomeFragment extends BaseBusinessFragment implements HomeView {

    private View personalCenter;
    private ViewPager viewPager;
    private PtrClassicFrameLayout refreshLayout;
    private BannerView bannerView;
    private MagicIndicator magicIndicator;
    private View speakerArea;
    private View moreSpeaker;
    private RecyclerView speakerRecyclerView;
    private View simpleMakeBtn;
    private AppBarLayout appBarLayout;

    private ViewStub queryFailedViewStub;
    private View queryFailedView;

    /**
     * This same list object is handed to HomeChannelAdapter and read by the navigator adapter, so
     * it must be cleared and refilled rather than reassigned, or those adapters would keep reading
     * the old list.
     */
    private List<Tag> tags = new ArrayList<>();
    /**
     * Created when the field is initialised, so it already exists when initViews registers the
     * view type 0 delegate on it and attaches it to the speaker row.
     */
    private CommonViewAdapter speakerAdapter = new CommonViewAdapter();

    /**
     * Created in onViewCreated and detached in onDestroy; it stays null if the view was never
     * created.
     */
    private HomePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up and wired before the presenter exists, so any show* callback that
        // loading triggers finds its view fields already set.
        initViews(view);

        presenter = new HomePresenter();
        presenter.attachView(this);
        presenter.loadData(getContext());
    }

    @Override
    public void showBanners(List<Banner> banners) {
        // An empty banner list hides the whole banner view instead of leaving an empty carousel.
        if (CollectionUtil.isEmpty(banners)) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setBanners(banners);
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showTags(List<Tag> tags) {
        // Both branches notify the navigator and the pager adapter because both read this.tags. In
        // the empty branch the list is cleared first, so the tab count becomes 0 before the
        // refresh. The parameter shadows the field, so this.tags is the shared list.
        if (CollectionUtil.isEmpty(tags)) {
            this.tags.clear();
            viewPager.setVisibility(View.GONE);
            magicIndicator.setVisibility(View.GONE);
            magicIndicator.getNavigator().notifyDataSetChanged();
            viewPager.getAdapter().notifyDataSetChanged();
        } else {
            // The list is refilled and both adapters are notified before the views are shown, so
            // the tabs and pages appear already matching the new tags.
            this.tags.clear();
            this.tags.addAll(tags);
            magicIndicator.getNavigator().notifyDataSetChanged();
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setVisibility(View.VISIBLE);
            magicIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires the analytics event on every resume, not only on first creation.
        SunflowerHelper.logEvent(getContext(), "FT01001");
    }

    @Override
    public void showSpeakers(List<Speaker> speakers) {
        // With no speakers, the adapter data is set to null and the whole speaker area is hidden,
        // header and more link included.
        if (CollectionUtil.isEmpty(speakers)) {
            speakerArea.setVisibility(View.GONE);
            speakerAdapter.setData(null);
            speakerAdapter.notifyDataSetChanged();
        } else {
            // The Pair key 0 is the view type; it must match the delegate registered with
            // registerDelegate(0, …) in initViews. Every item also gets the full speakers list as
            // extra data, so a tapped item can hand the whole list plus its own position to the
            // detail screen.
            List<ItemData> items = ItemDataUtils.build(new Pair<>(0, speakers));
            for (ItemData itemData : items) {
                itemData.setExtraData(speakers);
            }
            speakerAdapter.setData(items);
            speakerAdapter.notifyDataSetChanged();
            speakerArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading(boolean show) {
        // The stub is inflated lazily on the first show and the result is cached, because a
        // ViewStub can be inflated only once; later calls only toggle visibility.
        if (show) {
            if (queryFailedView == null) {
                queryFailedView = queryFailedViewStub.inflate();
            }
            queryFailedView.setVisibility(View.VISIBLE);
        } else {
            // If the view was never inflated there is nothing to hide, and the stub stays
            // uninflated.
            if (queryFailedView != null) {
                queryFailedView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void hideRefresh() {
        // refreshComplete is called only while a refresh is running, so calling hideRefresh when
        // idle has no effect.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void showEmpty() {
        // autoRefresh is posted to run after the layout's pending work. The refresh then goes
        // through ptrHandler like a manual pull, including its network check.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        });
    }

    /**
     * True while the current animator is a fade-out. Together with animator, it tells show and
     * hide whether the running animation already goes their way.
     */
    private boolean hiding;
    /**
     * Combined offset seen on the previous update; the next offset is compared with it to tell the
     * scroll direction.
     */
    private int totalOffset;
    /**
     * How far, in pixels, the app bar is collapsed; 0 means fully expanded, which is also the
     * pull-to-refresh condition.
     */
    private int appOffset;

    /**
     * Absolute vertical scroll offset of the channel list that last reported a scroll.
     */
    private int recyclerViewOffset;
    private AppBarLayout.OnOffsetChangedListener offsetChangeListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            // The listener reports 0 or a negative value; it is negated so collapsing counts as
            // positive. For example, i = -120 gives appOffset = 120.
            appOffset = -i;
            updateSimpleMakeBtn();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The absolute offset is read instead of summing dy, so the value replaces the old one
            // rather than adding to it.
            recyclerViewOffset = recyclerView.computeVerticalScrollOffset();
            updateSimpleMakeBtn();
        }
    };

    /**
     * One animator is shared by the fade-in and the fade-out; it is null whenever no fade is
     * running.
     */
    private ObjectAnimator animator;
    private void hideSimpleMakeBtn() {
        // Nothing is done once the button is already GONE with alpha 0.
        if (simpleMakeBtn.getVisibility() != View.GONE
                || simpleMakeBtn.getAlpha() != 0) {
            // A new fade-out starts only when nothing is running or the running animation is a
            // fade-in; a fade-out already under way is left to finish.
            if (animator == null || !hiding) {
                if (animator != null) {
                    // Cancelling runs the old listener's onAnimationCancel, which nulls animator
                    // and clears hiding. That is why hiding and the new animator are set only
                    // after this call.
                    animator.cancel();
                }
                hiding = true;
                // With a single target value, the animation starts from the button's current
                // alpha, so an interrupted fade-in carries on smoothly from where it stopped.
                animator = ObjectAnimator.ofFloat(simpleMakeBtn, "alpha", 0);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animator = null;
                        hiding = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animator = null;
                        hiding = false;
                        // The button is set GONE only after a full fade-out; a cancel leaves its
                        // visibility as it was, so a fade-in that interrupts keeps it visible.
                        simpleMakeBtn.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    private void showSimpleMakeBtn() {
        if (simpleMakeBtn.getVisibility() != View.VISIBLE
                || simpleMakeBtn.getAlpha() != 1) {
            // Mirrors the hide logic: a fade-in starts when nothing is running or the running
            // animation is a fade-out.
            if (animator == null || hiding) {
                if (animator != null) {
                    animator.cancel();
                }
                hiding = false;
                // The button must be VISIBLE before its alpha rises, or the fade-in could not be
                // seen after a completed fade-out had set it GONE.
                simpleMakeBtn.setVisibility(View.VISIBLE);
                animator = ObjectAnimator.ofFloat(simpleMakeBtn, "alpha", 1);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animator = null;
                        hiding = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animator = null;
                        hiding = false;
                    }
                });
            }
        }
    }

    // Hides the make button while the content scrolls further down and shows it again when scrolling back up.
    private void updateSimpleMakeBtn() {
        // For example, with totalOffset 100, appOffset 40 and recyclerViewOffset 80, offset is 120
        // > 100, so the button hides. A later offset of 110 < 120 shows it. An equal offset
        // changes nothing, and totalOffset is updated on every call.
        int offset = appOffset + recyclerViewOffset;
        Logger.debug("NewHomeFragment", "updateSimpleMakeBtn() appOffset = " + appOffset
                + ", recyclerViewOffset = " + recyclerViewOffset + ", totalOffset = " + offset);

        if (offset > totalOffset) {
            hideSimpleMakeBtn();
        } else if (offset < totalOffset) {
            showSimpleMakeBtn();
        }
        totalOffset = offset;
    }

    public void initViews(View view) {
        personalCenter = view.findViewById(R.id.personal_center);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        bannerView = (BannerView) view.findViewById(R.id.banner_view);
        speakerArea = view.findViewById(R.id.speaker_area);
        moreSpeaker = view.findViewById(R.id.more_speaker);
        speakerRecyclerView = (RecyclerView) view.findViewById(R.id.speaker_recyclerview);
        simpleMakeBtn = view.findViewById(R.id.simple_make_btn);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);

        queryFailedViewStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);

        // Horizontal drags, such as swiping the pager or the speaker row, do not start a
        // pull-to-refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(ptrHandler);

        // Feeds appOffset, which both the button fade and checkCanDoRefresh depend on.
        appBarLayout.addOnOffsetChangedListener(offsetChangeListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        speakerRecyclerView.setLayoutManager(linearLayoutManager);
        speakerRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 10dp only before the first item and after the last, so inner spacing is
                // left to the items. With 5 items, position 0 gets a left offset and position 4 a
                // right one; a single item gets both.
                int offset = DensityUtils.dpToPx(10.0F, getContext());
                int adapterPosition = parent.getChildAdapterPosition(view);
                if (adapterPosition == state.getItemCount() - 1) {
                    outRect.right = offset;
                }
                if (adapterPosition == 0) {
                    outRect.left = offset;
                }
            }
        });
        speakerAdapter.registerDelegate(0, new ItemDelegate() {
            @Override
            protected View createView(Context context, ViewGroup parent) {
                return createSpeakerView(context, parent);
            }

            protected SpeakerItemView createSpeakerView(Context context, ViewGroup parent) {
                return new SpeakerItemView(context);
            }

            // This is not an override: bindView casts its arguments and forwards them here, and
            // the base binding runs before the click listeners are attached.
            protected void bindSpeakerView(SpeakerItemView view, final Speaker speaker, final ItemData items, final int position) {
                super.bindView(view, speaker, items, position);
                view.mMakeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SunflowerHelper.logEvent(getContext(), "FT01003");
                        stopPlay();
                        // The make button opens creation with the tapped speaker passed in, after
                        // stopping any playback.
                        Intent intent = CreateWorkPresenter.createIntent(context, null, speaker, null, Integer.MIN_VALUE, null, null, null, null, null);
                        intent.putExtra("fromtype", 2);
                        startActivityWithAnim(intent);
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extra data is the full speakers list set in showSpeakers. Because
                        // every item is a speaker in list order, position is also the index of the
                        // tapped speaker in that list.
                        ArrayList<Speaker> speakers = (ArrayList<Speaker>) items.getExtraData();
                        Intent intent = new Intent(getContext(), MatrixVirtualAnchorDetailActivity.class);
                        intent.putExtra("speakers", speakers);
                        intent.putExtra("index", position);
                        startActivityWithAnim(intent);
                    }
                });
            }

            @Override
            protected void bindView(View view, Object dataObject, ItemData item, int position) {
                // The casts rely on this delegate being registered only for view type 0, which
                // showSpeakers fills only with Speaker objects.
                bindSpeakerView((SpeakerItemView) view, (Speaker) dataObject, item, position);
            }
        });
        speakerRecyclerView.setAdapter(speakerAdapter);


        bannerView.setBannerClickListener(new BannerView.OnBannerClickListener() {
            @Override
            public void onBannerClick(Banner banner, int index) {
                openBanner(banner, index);
            }
        });
        personalCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SunflowerHelper.logEvent(getContext(), "FT01002");
                Intent intent = new Intent(getContext(), MineActivity.class);
                startActivityWithAnim(intent);
            }
        });
        moreSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MatrixVirtualAnchorActivity.class);
                startActivity(intent);
            }
        });
        simpleMakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlay();
                SunflowerHelper.logEvent(getContext(), "FT01005");
                // Same route as a speaker's make button, but with no speaker passed in.
                Intent intent = CreateWorkPresenter.createIntent(context, null, null, null, Integer.MIN_VALUE, null,null, null, null, null);
                intent.putExtra("fromtype", 2);
                startActivityWithAnim(intent);
            }
        });

        // The pager adapter gets the shared tags list, so showTags only needs to call
        // notifyDataSetChanged.
        final HomeChannelAdapter adapter = new HomeChannelAdapter(getChildFragmentManager(), tags);
        adapter.setListener(new HomeChannelAdapter.PrimaryFragmentListener() {
            @Override
            public void onPrimaryFragmentChanged(Fragment fragment) {
                // Each time the primary page changes, its source view, cast to RecyclerView, gets
                // scrollListener attached. This way recyclerViewOffset follows the channel
                // currently shown.
                if (fragment instanceof ViewSources.ViewSource) {
                    RecyclerView view = (RecyclerView) ((ViewSources.ViewSource) fragment).getSourceView();
                    if (view != null) {
                        view.addOnScrollListener(scrollListener);
                    }
                }
            }
        });
        viewPager.setAdapter(adapter);

        initMagicIndicator();
    }

    /**
     * The handler is a field initialiser, so it already exists when initViews passes it to
     * setPtrHandler.
     */
    private final PtrHandler ptrHandler = new PtrHandler() {
        // Pull-to-refresh is only possible while the app bar is fully expanded.
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return appOffset == 0;
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Without a network, the refresh is ended at once so the header does not stay open.
            // Otherwise the failed view is hidden and the refresh stays open until hideRefresh is
            // called.
            if (NetworkUtil.isNetworkAvailable(context)) {
                presenter.refresh();
                if (queryFailedView != null) {
                    queryFailedView.setVisibility(View.GONE);
                }
            } else {
                refreshLayout.refreshComplete();
            }
        }
    };

    private void openBanner(Banner banner, int position) {
        // A blank link does nothing: no screen opens and no event is logged.
        if (StringUtil.isNotBlank(banner.link_url)) {
            Intent intent;
            // http and https links open in the in-app web page with the banner title; any other
            // value is parsed as a Uri and handed to the transit activity.
            if (banner.link_url.startsWith("http://") || banner.link_url.startsWith("https://")) {
                intent = new Intent(getContext(), CommonH5Activity.class);
                intent.putExtra("link_url", banner.link_url);
                intent.putExtra("title", banner.banner_title);
            } else {
                intent = new Intent(getContext(), StartUpClientTransitActivity.class);
                intent.setData(Uri.parse(banner.link_url));
            }
            startActivityWithAnim(intent);
            // The event records the banner id, its name and its index in the carousel, and is
            // logged after the screen is started.
            HashMap<String, String> map = new HashMap<>();
            map.put("ba_id", banner.banner_id);
            map.put("ba_n", banner.banner_name);
            map.put("i", String.valueOf(position));
            SunflowerHelper.logEvent(getContext(), "0300001_01", map);
        }
    }

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count reads the shared tags list live, so the notifyDataSetChanged calls in
                // showTags rebuild the tabs.
                return tags.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                int padding = DensityUtils.dpToPx(9.0f, context);
                simplePagerTitleView.setPadding(padding, 0, padding, 0);
                simplePagerTitleView.setText(tags.get(index).getTagName());
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
                simplePagerTitleView.setSelectedBold(true);
                int normalColor = Color.parseColor("#666666");
                int selectedColor = Color.parseColor("#000000");
                simplePagerTitleView.setSelectedColor(selectedColor);
                simplePagerTitleView.setNormalColor(normalColor);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setRoundRadius(DensityUtils.dpToPx(1.0f, context));
                indicator.setMode(2);
                indicator.setColors(Color.parseColor("#000000"));
                indicator.setLineHeight(DensityUtils.dpToPx(2.0f, context));
                indicator.setLineWidth(DensityUtils.dpToPx(44.0f, context));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding keeps the indicator's selection and line position in step with the pager's
        // scrolling.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        // A running fade is cancelled so it stops changing the button after destroy; its cancel
        // listener also resets animator and hiding.
        if (animator != null) {
            animator.cancel();
        }
    }
}

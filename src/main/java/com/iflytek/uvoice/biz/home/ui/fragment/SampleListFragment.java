/*
 * Shows a paged, vertically scrolling list of sample works for one tag, or for one programme when
 * a programme is passed, with an optional header of rotating banner images. On the first lazy load
 * it reads cached works and banners on a CacheManager task and hands them to the handler through
 * WHAT_SHOW_DATA. The first render then starts the network load of banners and page 0. Network
 * replies replace the in-memory result and are written back to the cache. Later pages advance
 * currentPage and are appended to worksResult, while programme replies are converted to the tag
 * list's result type so both share one handling path. Item callbacks open playback, category
 * detail or the creation screen and log statistics, and the inherited player callbacks redraw the
 * adapter.
 */
package com.iflytek.uvoice.biz.home.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.iflytek.addubbing.R;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.common.system.BrowserLauncher;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.domain.network.PagedRequest;
import com.iflytek.common.util.ScreenUtil;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.LyricsParser;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.FlipperListener;
import com.iflytek.uvoice.util.CollectionUtil;
import com.iflytek.uvoice.util.SpeakerHelper;
import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.uvoice.common.view.ViewSources;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.VipInfoRequest;
import com.iflytek.uvoice.http.request.WorksListRequest;
import com.iflytek.uvoice.http.request.WorksQryByProgRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;
import com.iflytek.uvoice.http.result.WorksRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.res.BaseBusinessFragment;
import com.iflytek.uvoice.res.CategoryDetailActivity;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.SampleSoundWorksPlayActivity;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.biz.home.adapter.SampleItemAdapter;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 样本列表
 * 
 */
public class SampleListFragment extends BaseBusinessFragment implements View.OnClickListener, RequestListener,
        FlipperListener, ViewSources.ViewSource, SampleItemAdapter.OnWorksClickListener,
        XRecyclerView.LoadingListener, PtrHandler {

    /**
     * Handler message that renders whatever worksResult and bannersResult hold at that moment; it
     * is posted both from the cache task and from onActivityCreated, so the view work is done in
     * onMessage.
     */
    private static final int WHAT_SHOW_DATA = 100001;

    /**
     * Read from the "tag" argument; loading, cache keys and statistics depend on it, and with a
     * null tag neither the cache task nor loadFirstPage fetches anything.
     */
    private Tag tag;
    // set when the list is a programme's: its works are asked for by its id
    private Prog prog;
    private XRecyclerView recyclerView;
    /**
     * True until the first WHAT_SHOW_DATA is handled; isLazyLoadEnabled returns it, and while it
     * is true an empty cache is not shown as empty because a network load follows.
     */
    private boolean firstLoad = true;
    private SampleItemAdapter adapter;
    private View bannerLayout;
    private View bannerView;
    private View emptyView;
    private ViewStub emptyViewStub;
    private TextView emptyText;
    private EnViewFlipper bannerFlipper;
    private LinearLayout bannerDots;
    private ImageView[] dotViews;
    /**
     * Request for page 0; onResponse matches replies against this field and moreWorksRequest by
     * identity, and cancelling nulls it, so a reply from a replaced request matches neither and is
     * dropped.
     */
    private PagedRequest worksRequest;
    private PagedRequest moreWorksRequest;
    /**
     * All works loaded so far: a successful first page replaces it, each later page is appended to
     * it, and its hasMore decides whether paging continues.
     */
    private WorksRequestResult worksResult;
    // 轮播图
    private BannersRequest bannersRequest;
    /**
     * Last banner list from the cache or network; onResume uses it to decide whether to schedule a
     * flip.
     */
    private Banners_qryResult bannersResult;
    private VipInfoRequest extraRequest;
    private FreeWorksQueryRequest detailRequest;

    private static final int WHAT_FLIP = 100002;
    /**
     * Works per page, sent with every page request for both the tag and the programme query.
     */
    private int pageSize = 20;
    /**
     * Zero-based index of the last requested page; loadFirstPage resets it to 0 and loadMoreWorks
     * pre-increments it, so the second page asks for index 1.
     */
    private int currentPage;
    /**
     * Decode size passed to ImageLoader for each banner image, computed once in onCreate from the
     * screen width.
     */
    private ResizeOptions imageSize;

    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Both arguments are optional; a missing bundle or key leaves tag or prog null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            tag = (Tag) bundle.getSerializable("tag");
            prog = (Prog) bundle.getSerializable("prog");
        }
        if (null != tag) {
            Logger.debug("SampleListFragment", "onCreate() " + tag.getTagName());
        }

        // Worked example for a 1080-pixel-wide screen: bannerWidth is (int)(1080 * 0.67) = 723,
        // and bannerHeight is (int)(723 / 108.0 * 45 * 0.67) = (int)201.84 = 201, so banner images
        // are decoded at 723 x 201.
        int bannerWidth = (int) ((getContext().getResources().getDisplayMetrics().widthPixels) * 0.67f);
        int bannerHeight = (int) ((bannerWidth / 108.0f) * 45 * 0.67f);
        imageSize = new ResizeOptions(bannerWidth, bannerHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sample_list_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering this fragment as loading listener routes the list's bottom-of-list event to
        // onLoadMore.
        recyclerView = (XRecyclerView) view.findViewById(R.id.sample_tab_rv);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);

        if (null != recycledViewPool) {
            recyclerView.setRecycledViewPool(recycledViewPool);
        }

        emptyViewStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);

        // Inflated without a parent so showBanners can add it to the list as a header view or
        // remove it again.
        bannerView = LayoutInflater.from(getContext()).inflate(R.layout.sample_banner_layout, null);
        bannerView.setTag(R.id.banner_view_tag, "banner_view_tag");
        initBanner(bannerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After the first load has run, lazy loading is off, so a recreated view renders the data
        // already in memory here; on the first creation onLazyLoad does this instead.
        if (!firstLoad) {
            handler.sendEmptyMessage(WHAT_SHOW_DATA);
            return;
        }
    }

    /**
     * Sizes the flipper to a 108:45 ratio of the full screen width, registers this fragment for
     * its show and click callbacks and sets the slide animations for both directions.
     */
    private void initBanner(View view) {
        bannerLayout = view.findViewById(R.id.banner_layout);
        bannerFlipper = (EnViewFlipper) bannerLayout.findViewById(R.id.banner_flipper);
        int widthPixels = ScreenUtil.getScreenWidth(context);
        int bannerWidth = widthPixels;
        ViewGroup.LayoutParams layoutParams = bannerFlipper.getLayoutParams();
        // Multiplying before dividing keeps integer precision; for a 1080-pixel width the flipper
        // is 45 * 1080 / 108 = 450 pixels high.
        int bannerHeight = 45 * bannerWidth / 108;
        layoutParams.height = bannerHeight;
        bannerFlipper.setFlipListener(this);
        bannerFlipper.setEnterAnimationsFromRes(context, R.anim.push_left_in, R.anim.push_right_in);
        bannerFlipper.setExitAnimationsFromRes(context, R.anim.push_left_out, R.anim.push_right_out);
        bannerDots = (LinearLayout) bannerLayout.findViewById(R.id.banner_dots);
    }

    /**
     * When memory holds no works, a background task reads the cached works and banners and then
     * posts WHAT_SHOW_DATA; otherwise the message is posted at once. Either way onMessage starts
     * the network load on the first render. The page view is also timed and logged.
     */
    @Override
    protected void onLazyLoad() {
        if (null != tag) {
            Logger.debug("SampleListFragment", "requestOrLoadData() " + tag.getTagName());
        }

        // 内存没有缓存，则从文件加载缓存
        if (null == worksResult || worksResult.isEmpty()) {
            // 从缓存文件读取
            CacheManager.executeTask(new Runnable() {
                @Override
                public void run() {
                    // Without a tag nothing is posted, so firstLoad stays true and no network load
                    // is started.
                    if (null != tag) {
                        // The programme cache holds the raw programme reply, so it goes through
                        // worksResultOf like a network reply; a missing entry (null) passes
                        // through it as null. Both fields are written on the cache task and read
                        // after the message is handled.
                        worksResult = null != prog ? worksResultOf(CacheManager.getSampleWorksByProg(prog.prog_id))
                                : CacheManager.getSampleWorks(tag.getTagName());
                        bannersResult = CacheManager.getBanners(tag.getTagType());
                        handler.sendEmptyMessage(WHAT_SHOW_DATA);
                    }
                }
            });
        } else {
            handler.sendEmptyMessage(WHAT_SHOW_DATA);
        }

        onPageShow();
        // 统计浏览
        SunflowerHelper.logEvent(context, "0501000_06");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (null != tag) {
            Logger.debug("SampleListFragment", "onResume() " + tag.getTagName());
        }

        // Restarts banner rotation 5 seconds after resuming whenever banners are known; onPause
        // removes this pending message.
        if (null != bannersResult && !CollectionUtil.isEmpty(bannersResult.banners)) {
            handler.sendEmptyMessageDelayed(WHAT_FLIP, 5 * 1000);
        }
    }

    @Override
    public View getSourceView() {
        return recyclerView;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != tag) {
            Logger.debug("SampleListFragment", "onPause() " + tag.getTagName());
        }
        // Removing the pending WHAT_FLIP as well as stopping the running flip keeps rotation from
        // restarting while paused.
        handler.removeMessages(WHAT_FLIP);
        stopBannerFlip();
    }

    @Override
    public void onLoadMore() {
        if (!loadMoreWorks()) {
            recyclerView.setNoMore(true);
        }
        SunflowerHelper.logEvent(context, "0501000_19", buildStatParams());
    }

    /**
     * Returns a fresh map with the tag's type id and name, or an empty map without a tag; callers
     * add their own keys to it.
     */
    private HashMap<String, String> buildStatParams() {
        HashMap<String, String> sunflower_params = new HashMap<String, String>();
        if (null != tag) {
            sunflower_params.put("c_id", String.valueOf(tag.getTagType()));
            sunflower_params.put("c_n", tag.getTagName());
        }
        return sunflower_params;
    }

    /**
     * Returns false for every gesture, so the pull-to-refresh frame does not begin a refresh from
     * a user pull on this content.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View footer) {
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        loadFirstPage();
        SunflowerHelper.logEvent(context, "0501000_20", buildStatParams());
    }

    /**
     * Flipper callback with the index of the banner now shown.
     */
    @Override
    public void onChildShown(int newIndex, boolean force) {
        setActiveDot(newIndex);
    }

    /**
     * Maps the banner index onto at most 10 dots by modulo: with 13 banners index 11 highlights
     * dot 1, and with 4 banners index 5 highlights dot 1. Without banners the dot row is hidden.
     */
    private void setActiveDot(int newIndex) {
        if (null != dotViews && null != bannerDots && dotViews.length != 0) {
            final int DOT_NUM = 10; // 点的最大数量
            int size = 0; // banner的数量
            if (null != bannersResult && !CollectionUtil.isEmpty(bannersResult.banners)) { // 有banner数据
                size = bannersResult.size();
            }

            if (size <= 0) {
                // 没有点
                bannerDots.setVisibility(View.GONE);
                return;
            }

            newIndex = newIndex % (size <= DOT_NUM ? size : DOT_NUM);

            // If the dot array is shorter than the modulus, for instance while it has not been
            // rebuilt for a new banner count, no dot is changed.
            if (newIndex < dotViews.length) {
                for (int i = 0; i < dotViews.length; i++) {
                    if (i == newIndex) {
                        dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
                    } else {
                        dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
                    }
                }
            }
        }
    }

    /**
     * Banner views carry their Banner under banner_colres_tag, set in updateBannerViews; returns
     * true only when the clicked view carried one and it was opened.
     */
    @Override
    public boolean onChildClick(View view, int position) {
        if (null != view) {
            Object object = view.getTag(R.id.banner_colres_tag);
            if (null != object && object instanceof Banner) {
                Banner banner = (Banner) object;
                openBanner(banner, null, position);
                return true;
            }
        }
        return false;
    }

    private void openBanner(Banner banner, String name, int position) {
        if (null != banner && StringUtil.isNotBlank(banner.link_url)) {
            if (!banner.link_url.startsWith("http://") && !banner.link_url.startsWith("https://")) {
                Intent i = new Intent(context, StartUpClientTransitActivity.class);
                i.setData(Uri.parse(banner.link_url));
                startActivityWithAnim(i);
            } else {
                Intent tempIntent = new Intent(context, CommonH5Activity.class);
                tempIntent.putExtra("link_url", banner.link_url);
                tempIntent.putExtra("title", banner.banner_title);
                startActivityWithAnim(tempIntent);
            }
        }
        if (null != banner) {
            HashMap<String, String> map = buildStatParams();
            map.put("ba_n", banner.banner_name);
            map.put("ba_id", banner.banner_id);
            map.put("i", String.valueOf(position));
            SunflowerHelper.logEvent(context, "0501001_01", map);
        }
    }

    /**
     * First-page replies go to handleWorksResult; later-page replies are converted and go to
     * handleMoreResult. Any other reply, including one from a cancelled request whose field was
     * nulled, is ignored. Banner replies arrive at bannersCallback instead.
     */
    @Override
    public void onResponse(Response response, int errCode) {
        if (response != null) {
            if (response.getHttpRequest() == worksRequest) {
                handleWorksResult(response, errCode);
            } else if (response.getHttpRequest() == moreWorksRequest) {
                handleMoreResult(worksResultOf(response), errCode);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == emptyView) {
            retryLoad();
        }
    }

    /**
     * 重新加载数据
     */
    private void retryLoad() {
        // Shows the list and hides the empty view, then starts the first-page load 600 ms later
        // through refreshTask; onDestroyView removes the pending task.
        setEmptyState(false, false);
        handler.postDelayed(refreshTask, 600);
    }

    /**
     * Cancels in-flight page-0, banner and next-page requests, then requests banners and page 0
     * again, with page 0 marked cacheable. Does nothing without a tag, and resets currentPage so
     * later pages count from 1 again.
     */
    private void loadFirstPage() {
        if (null != tag) {
            cancelWorksRequest();
            cancelMoreRequest();
            
            bannersRequest = new BannersRequest(tag.getTagName(), bannersCallback);
            bannersRequest.start(context);
            
            currentPage = 0;
            worksRequest = newWorksRequest(currentPage);
            worksRequest.setShouldCache(true);
            worksRequest.start(context);
        }
    }

    /**
     * Nulling worksRequest stops a late reply from matching in onResponse; bannersRequest is
     * cancelled but the field is kept.
     */
    private void cancelWorksRequest() {
        if (null != worksRequest) {
            worksRequest.cancelRequest();
            worksRequest = null;
        }
        if (null != bannersRequest) {
            bannersRequest.cancelRequest();
        }
    }

    /** A page of the programme's works when the list is a programme's, otherwise of the tag's. */
    private PagedRequest newWorksRequest(int page) {
        // A programme takes precedence over the tag when both are present; the tag query passes
        // "1" as its first argument.
        if (null != prog) {
            return new WorksQryByProgRequest(this, prog.prog_id, page, pageSize);
        }
        return new WorksListRequest("1", tag.getTagName(), page, pageSize, this);
    }

    /** A programme's page as the list holds a tag's: its works and their total. */
    private static WorksRequestResult worksResultOf(Response response) {
        // Tag list replies already have the target type and are cast as they are.
        if (!(response instanceof WorksQryByProgResult)) {
            return (WorksRequestResult) response;
        }
        WorksQryByProgResult progResult = (WorksQryByProgResult) response;
        WorksRequestResult result = new WorksRequestResult();
        result.merge(progResult);
        // The works list is replaced only when the programme reply has one.
        if (null != progResult.works) {
            result.works = progResult.works;
        }
        // the body is mapped by field names, so the parsed use count is filled here as the tag
        // list's parser does
        for (Works works : result.works) {
            works.used_times_int = NumberParser.parseInt(works.used_times);
        }
        // The converted result reports the programme's total under the tag result's total field.
        result.total_count = progResult.total_works_count;
        return result;
    }

    /**
     * errCode 1, errCode 2 and an unsuccessful result all show the network-error empty view only
     * when nothing is loaded yet, so cached works stay visible. On success the reply replaces
     * worksResult and is shown, with the footer set from hasMore. A success with no works shows
     * the no-resource empty view. A successful reply is also cached.
     */
    private void handleWorksResult(Response response, int errCode) {
        WorksRequestResult result = worksResultOf(response);
        if (errCode == 1) {
            if (worksResult == null || CollectionUtil.isEmpty(worksResult.works)) {
                setEmptyState(true, true);
            }
        } else if (errCode == 2) {
            if (worksResult == null || CollectionUtil.isEmpty(worksResult.works)) {
                setEmptyState(true, true);
            }
        } else if (result.requestSuccess()) {
            worksResult = result;

            if (!CollectionUtil.isEmpty(worksResult.works)) {
                setEmptyState(false, true);

                // Ends any running refresh indicator before the new rows are bound.
                recyclerView.refreshComplete();
                showWorks(result);
                if (worksResult.hasMore()) {
                    recyclerView.loadMoreComplete(1);
                } else {
                    recyclerView.setNoMore(true);
                }
            } else {
                setEmptyState(true, false);
            }

            // 保存到缓存
            if (null != prog) {
                CacheManager.saveSampleWorksByProg((WorksQryByProgResult) response, prog.prog_id);
            } else {
                CacheManager.saveSampleWorks(result, tag.getTagName());
            }
        } else {
            if (worksResult == null || worksResult.isEmpty()) {
                setEmptyState(true, true);
            }
        }
    }

    /**
     * Without banners the header is removed; otherwise the banner views are refreshed and the
     * header is added only when missing, so the cache render and the network render do not add it
     * twice.
     */
    private void showBanners(Banners_qryResult result) {
        if (null == result || result.size() <= 0) {
            recyclerView.removeHeaderView(bannerView);
        } else {
            updateBannerViews(result.banners);

            if (!recyclerView.hasHeaderView(bannerView)) {
                recyclerView.addHeaderView(bannerView);
            }
        }
    }

    private void showWorks(WorksRequestResult result) {
        showWorksList(result.works);
    }

    /**
     * The first call creates the adapter, registers this fragment for item callbacks and attaches
     * it; later calls swap the list inside the same adapter and reattach it if the list has lost
     * its adapter.
     */
    private void showWorksList(ArrayList<Works> _works) {
        if (null == adapter) {
            adapter = new SampleItemAdapter(context, _works);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setWorks(_works);
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Reuses flipper children: it trims extras or inflates drawee views until there is one per
     * banner, then binds each banner to the view at its index and loads the image at imageSize.
     * Rotation is scheduled only for more than one banner; a null list hides the whole banner
     * layout.
     */
    private void updateBannerViews(List<Banner> banners) {
        if (null != banners) {
            bannerLayout.setVisibility(View.VISIBLE);
            int bannerSize = banners.size();
            int viewSize = bannerFlipper.getChildCount();

            if (viewSize > bannerSize) {
                // 销毁多余的view
                for (int i = viewSize - 1; i >= bannerSize; i--) {
                    // Each removal shifts later children down, so index bannerSize is removed each
                    // time; with 5 views and 3 banners, index 3 is removed twice.
                    bannerFlipper.removeViewAt(bannerSize);
                }
            } else if (viewSize < bannerSize) {
                // 新增view
                for (int i = viewSize; i < bannerSize; i++) {
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) LayoutInflater.from(getContext()).inflate(
                            R.layout.simple_drawee_view, null);
                    bannerFlipper.addView(simpleDraweeView);
                }
            }

            // After the resize the child count equals banners.size(), so banners.get(i) stays in
            // range.
            for (int i = 0, size = bannerFlipper.getChildCount(); i < size; i++) {
                Banner banner = banners.get(i);
                SimpleDraweeView colView = (SimpleDraweeView) bannerFlipper.getChildAt(i);
                colView.setTag(R.id.banner_colres_tag, banner);
                ImageLoader.load(colView, banner.img_url, imageSize);
            }
            // 5000 ms between banners once flipping starts.
            bannerFlipper.setFlipInterval(5000);
            updateBannerDots(banners);

            if (banners.size() > 1) {
                handler.sendEmptyMessageDelayed(WHAT_FLIP, 5 * 1000);
            }
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One dot per banner, capped at 10. A single banner hides the row and drops any existing dots.
     * The row is rebuilt only when the dot count changes, which resets the highlight to the first
     * dot. A null or empty list leaves the row untouched.
     */
    private void updateBannerDots(List<Banner> banners) {
        if (banners == null || banners.isEmpty())
            return;

        final int DOT_NUM = 10; // 点的最大数量
        int size = banners.size();
        // 若向数据只有一张图片，则无需添加
        if (size <= 1) {
            bannerDots.setVisibility(View.GONE);
            if (null != dotViews) {
                bannerDots.removeAllViews();
                dotViews = null;
            }
        } else {
            int dotSize = size <= DOT_NUM ? size : DOT_NUM;
            bannerDots.setVisibility(View.VISIBLE);
            if (null == dotViews || dotViews.length != dotSize) {
                bannerDots.removeAllViews();

                dotViews = new ImageView[dotSize];
                // Each dot is 6 dp square with half of that, 3 dp, as margin on each side, so
                // neighbouring dots sit 6 dp apart; on a 3x density 6 dp is 18 pixels with 9-pixel
                // margins.
                int lenPixels = DensityUtils.dpToPx(6.0f, context); // 宽和高都是6dp
                for (int i = 0; i < dotViews.length; i++) {
                    ImageView imageView = new ImageView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(lenPixels, lenPixels);
                    layoutParams.setMargins(lenPixels / 2, 0, lenPixels / 2, 0);
                    imageView.setLayoutParams(layoutParams);
                    dotViews[i] = imageView;
                    bannerDots.addView(imageView);

                    if (i == 0) {
                        dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
                    } else {
                        dotViews[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
                    }
                }
            }
        }
    }

    /**
     * Skips the call when the flipper is already flipping, so a repeated WHAT_FLIP leaves a
     * running rotation alone.
     */
    private void startBannerFlip() {
        if (null != bannerFlipper) {
            if (!bannerFlipper.isFlipping()) {
                bannerFlipper.startFlipping();
            }
        }
    }

    private void stopBannerFlip() {
        if (null != bannerFlipper) {
            if (bannerFlipper.isFlipping()) {
                bannerFlipper.stopFlipping();
            }
        }
    }

    /**
     * Empty mode inflates the empty view on first use, picks the network-failure or no-resource
     * text and swaps it in for the list; if the view still cannot be had, the list is left as it
     * is. Non-empty mode shows the list and hides the empty view if it exists.
     */
    private void setEmptyState(boolean empty, boolean netError) {
        if (empty) {
            ensureEmptyView();
            if (null == emptyText || null == emptyView) {
                return;
            }

            if (netError) {
                emptyText.setText(R.string.net_fail_tip);
            } else {
                emptyText.setText(R.string.no_resource_try_click_again);
            }

            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (null != emptyView) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A ViewStub can be inflated only once, so the stub is dropped afterwards and later calls
     * reuse emptyView; tapping the empty view reaches onClick and retryLoad.
     */
    private void ensureEmptyView() {
        if (null == emptyView && null != emptyViewStub) {
            emptyView = emptyViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);

            emptyViewStub = null;
        }
    }

    /**
     * WHAT_SHOW_DATA shows the in-memory works (or, after the first load, the no-resource state)
     * and the banners; on the first render it clears firstLoad and starts the network load, so
     * cached content appears first and fresh data replaces it. WHAT_FLIP starts banner rotation.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
        case WHAT_SHOW_DATA:
            if (null != worksResult && !worksResult.isEmpty()) {
                showWorks(worksResult);
            } else if (!firstLoad){
                setEmptyState(true, false);
            }
            showBanners(bannersResult);

            // 首次加载时向服务器拉取数据
            if (firstLoad) {
                firstLoad = false;
                retryLoad();
            }
            break;

        case WHAT_FLIP: {
            startBannerFlip();
            break;
        }
        }
    }

    /**
     * Requests only when a tag exists and the current result reports more pages; any pending
     * next-page request is cancelled first. Returns whether a request was started.
     */
    private boolean loadMoreWorks() {
        boolean requested = false;
        if (null != tag && null != worksResult && worksResult.hasMore()) {
            cancelMoreRequest();

            moreWorksRequest = newWorksRequest(++currentPage);
            moreWorksRequest.start(context);
            requested = true;
        }

        return requested;
    }

    private void cancelMoreRequest() {
        if (null != moreWorksRequest) {
            moreWorksRequest.cancelRequest();
            moreWorksRequest = null;
        }
    }

    /**
     * errCode 1 and 2 show a network-exception or timeout toast and end loading with -1. A success
     * with works appends them to worksResult, redraws the adapter and sets the footer from the
     * updated hasMore. A success with no works marks no more. Other failures toast the server
     * message and end loading with 0.
     */
    private void handleMoreResult(WorksRequestResult result, int errCode) {
        if (errCode == 1) {
            showToastResId(R.string.network_exception_retry_later);
            recyclerView.loadMoreComplete(-1);
        } else if (errCode == 2) {
            showToastResId(R.string.network_timeout);
            recyclerView.loadMoreComplete(-1);
        } else if (result.requestSuccess()) {
            if (result.worksSize() > 0) {
                // 合并数据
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

    /**
     * Opens the player screen for the works with a slide animation and logs the works id, name and
     * list position.
     */
    @Override
    public void onItemClick(Works works, int position) {
        if (null != works) {
            Intent intent = new Intent(context, SampleSoundWorksPlayActivity.class);
            intent.putExtra("works", works);
            startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
            SunflowerHelper.logEvent(context, "0501002_01", buildWorksStats(works, position));
        }
    }

    private HashMap<String, String> buildWorksStats(Works works, int position) {
        HashMap<String, String> map = buildStatParams();
        if (null != works) {
            map.put("au_tp_id", works.getWorksId());
            map.put("au_tp_n", works.getWorksName());
            map.put("i", String.valueOf(position));
        }
        return map;
    }

    /**
     * playAudio is inherited; a return of 1 is taken as playback started, so the adapter marks the
     * row and takes the current playItem, and any other return is logged as a pause.
     */
    @Override
    public void onPlayClick(Works works, int position) {
        if (null != works && StringUtil.isNotBlank(works.audio_url)) {
            int result = playAudio(works.audio_url, position, tag.getTagType());
            if (result == 1) {
                // 播放
                if (null != adapter) {
                    adapter.setSelectedPosition(position);
                    adapter.setPlaylist(playItem);
                }
                SunflowerHelper.logEvent(context, "0501003_03", buildWorksStats(works, position));
            } else {
                // 暂停
                SunflowerHelper.logEvent(context, "0501003_04", buildWorksStats(works, position));
            }
        }
    }

    /**
     * Opens the category detail screen for the tag shown on a works row and logs the works
     * statistics plus that tag's type and name.
     */
    public void onTagClick(Works works, Tag _tag, int position) {
        if (null != _tag) {
            Intent intent = new Intent(context, CategoryDetailActivity.class);
            intent.putExtra("extra_tag", _tag);
            startActivityWithAnim(intent);

            HashMap<String, String> map = buildWorksStats(works, position);
            map.put("tag_c_id", String.valueOf(_tag.getTagType()));
            map.put("tag_c_n", _tag.getTagName());
            SunflowerHelper.logEvent(context, "0501005_01", map);
        }
    }

    /**
     * Only errorCode 0 is handled: the banners are shown, remembered for onResume and cached under
     * the tag type. A failure keeps whatever banners the cache supplied.
     */
    private final RequestListener bannersCallback = new RequestListener() {

        @Override
        public void onResponse(Response resp, int errorCode) {
            Banners_qryResult result = (Banners_qryResult) resp;
            if (errorCode == 0) {
                showBanners(result);
                // 缓存
                bannersResult = result;
                CacheManager.saveBanners(result, tag.getTagType());
            }
        }
    };

    /**
     * Logs the click with so_ty set to "1" when a context is available, then calls
     * SpeakerHelper.open with the clicked view's context in either case.
     */
    private View.OnClickListener entryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (null != context) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("so_ty", "1");
                SunflowerHelper.logEvent(context, "1102001_01", map);
            }
            SpeakerHelper.open(view.getContext());
        }
    };

    /**
     * Posted by retryLoad with a 600 ms delay and removed in onDestroyView, so no load starts once
     * the view is gone.
     */
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            loadFirstPage();
        }
    };

    public void onViewClick(View view) {
    }

    /**
     * Playback is stopped first. Works with several speakers get a single-button dialog whose
     * confirm opens the website from the cached app config, falling back to R.string.website when
     * that is blank. Otherwise only works with non-blank text go on to startSynthesis, and blank
     * text does nothing.
     */
    @Override
    public void onMakeClick(Works works) {
        stopPlay();

        final Context context = getContext();
        if (works != null) {
            if (works.hasMultiSpeaker()) {
                ConfirmDialog confirmDialog = new ConfirmDialog(context,
                        getString(R.string.unsupport_multianchor_tips), null, getString(
                        R.string.enter_web_tips), null, false);
                confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirmed() {
                        AppBaseConfigResult result = CacheManager.getAppBaseConfig();
                        String website = null;
                        if (result != null && StringUtil.isNotBlank(result.website)) {
                            website = result.website;
                        }
                        if (StringUtil.isBlank(website)) {
                            website = getString(R.string.website);
                        }
                        BrowserLauncher.openUrl(context, website);
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
                confirmDialog.showSingleButton();
                confirmDialog.show();
            } else if (StringUtil.isNotBlank(works.getWorksText())) {
                startSynthesis((BaseWorks) works);
            }
        }
    }

    /**
     * Copies speaker, background music, rate and text from the works into the objects
     * CreateWorkPresenter.createIntent takes. The text goes through LyricsParser.filterText with a
     * pattern for bracketed sd markers followed by digits, such as [sd12], and then
     * LyricsParser.format.
     */
    private void startSynthesis(BaseWorks tempWorks) {
        SynthInfo synthInfo = new SynthInfo();
        synthInfo.speaker_no = tempWorks.getSpeakerNo();
        synthInfo.bgmusic_no = tempWorks.getBgMusicNo();
        synthInfo.speaking_rate = String.valueOf(tempWorks.getSpeakerRate());
        synthInfo.speaking_text = LyricsParser.format(
                LyricsParser.filterText(tempWorks.getWorksText(), "\\[sd([0-9]+)\\]"));

        Speaker speaker = new Speaker();
        speaker.speaker_no = tempWorks.getSpeakerNo();
        speaker.speaker_name = tempWorks.getSpeakerName();
        speaker.img_url = tempWorks.getSpeakerImgUrl();
        speaker.is_vip = tempWorks.getSpeakerVip();

        // Background music is passed only when both its number and audio URL are non-blank;
        // otherwise null is passed.
        BgMusic bgMusic = null;
        if (StringUtil.isNotBlank(tempWorks.getBgMusicNo())
                && StringUtil.isNotBlank(tempWorks.getBgMusicAudioUrl())) {
            bgMusic = new BgMusic();
            bgMusic.music_id = tempWorks.getBgMusicNo();
            bgMusic.music_name = tempWorks.getBgMusicName();
            bgMusic.audio_url = tempWorks.getBgMusicAudioUrl();
        }

        Intent it = CreateWorkPresenter.createIntent(getContext(), synthInfo, speaker, bgMusic,
                tempWorks.getSpeakerRate(), tempWorks.getWorksId(), tempWorks.getWorksName(), null,
                null, null);
        // Works type 1 maps to fromtype 1 and type 2 to fromtype 3; any other type adds no
        // fromtype extra.
        if (tempWorks.getType() == 1) {
            it.putExtra("fromtype", 1);
        } else if (tempWorks.getType() == 2) {
            it.putExtra("fromtype", 3);
        }

        startActivity(it);
    }

    /**
     * Each player state change redraws the adapter so the row controls follow playback; complete
     * and stop also clear the adapter's playlist so no row stays marked as playing.
     */
    @Override
    protected void onPlayStart() {
        super.onPlayStart();
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayComplete() {
        super.onPlayComplete();
        if (null != adapter) {
            adapter.setPlaylist((MediaSource) null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayStop() {
        super.onPlayStop();
        if (null != adapter) {
            adapter.setPlaylist((MediaSource) null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayPause() {
        super.onPlayPause();
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayResume() {
        super.onPlayResume();
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Becoming visible starts page timing and logs a view; becoming hidden ends the timing and
     * reports it with the tag's type and name, as buildStatParams builds them.
     */
    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            // 统计浏览
            onPageShow();
            SunflowerHelper.logEvent(context, "0501000_06");
        } else {
            // 统计浏览时长
            onPageHide();
            HashMap<String, String> map = new HashMap<String, String>();
            if (null != tag) {
                map.put("c_id", String.valueOf(tag.getTagType()));
                map.put("c_n", tag.getTagName());
            }
            SunflowerHelper.onPageEnd(context, "0501000_07", "0501000_06", map);
        }
    }
    /**
     * Removes a pending refreshTask so a delayed first-page load does not run against a destroyed
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != tag) {
            Logger.debug("SampleListFragment", "onStop() " + tag.getTagName());
        }
    }

    /**
     * Cancels every outstanding request held in fields when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != tag) {
            Logger.debug("SampleListFragment", "onDestroy() " + tag.getTagName());
        }

        cancelWorksRequest();
        cancelMoreRequest();
        cancelExtraRequest();
        cancelDetailRequest();
    }

    /**
     * Tied to firstLoad, so after the first render lazy loading is turned off and
     * onActivityCreated renders from memory instead.
     */
    @Override
    protected boolean isLazyLoadEnabled() {
        return firstLoad;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void cancelExtraRequest() {
        if (null != extraRequest) {
            extraRequest.cancelRequest();
        }
    }

    private void cancelDetailRequest() {
        if (null != detailRequest) {
            detailRequest.cancelRequest();
        }
    }
}

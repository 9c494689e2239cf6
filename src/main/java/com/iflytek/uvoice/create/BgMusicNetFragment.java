/*
 * Loads background-music category tags and shows one page per tag in a ViewPager, with a
 * MagicIndicator tab strip above it. On lazy load the cached tag list is read in a CacheManager
 * task, then a MESSAGE_LOADTAGS message brings control to onMessage, where loadTags requests a
 * fresh list regardless. tagsCallback either shows the empty page or builds the indicator and
 * pager, caches a copy of the result, and picks a starting tab from category or initialTag by
 * posting MESSAGE_SELECT_TAG. pageSelectedByTab and pageSelectedByScroll are shared flags. Code
 * that changes the page sets pageSelectedByTab first, so that onPageSelected logs only user
 * swipes.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Tag;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.TagsRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.uvoice.res.adapter.BackgroundMusicFragmentStatePagerAdapter;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.widget.SimplePagerTitleView;
import com.iflytek.widget.SimplePagerTitleView;

import java.util.ArrayList;
import java.util.HashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 网络背景音乐选择界面
 */
public class BgMusicNetFragment extends BaseFragment {

    /**
     * 请求背景音乐分类标签
     */
    private TagsRequest tagRequest;

    /**
     * Written by the CacheManager task in onLazyLoad and replaced in tagsCallback on success; read
     * by the indicator adapter, setupPager, selectInitialTag and the tab listener.
     */
    private TagsRequestResult tagsResult;

    /**
     * tab滑动指示器
     */
    private MagicIndicator magicIndicator;

    /**
     * tab滑动适配器
     */
    private CommonNavigator navigator;

    /**
     * viewpager
     */
    private ViewPager viewPager;

    /**
     * Hidden whenever the empty page is shown, and shown again when it is hidden.
     */
    private View tabLayout;

    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * 缺省页
     */
    private ViewStub emptyStub;

    private View emptyView;

    private TextView emptyTextView;

    /**
     * 初始化直接请求的标签
     */
    private Tag initialTag;

    /**
     * 场景
     */
    private Scene scene;

    /**
     * 所属专辑分类
     */
    private Tag category;

    /**
     * 配乐来源类型
     */
    private int fromType;

    /**
     * Set to true just before a programmatic page change that will really move the pager, then
     * consumed and reset to false in onPageSelected.
     */
    private boolean pageSelectedByTab = false;

    /**
     * 页面是否被用户手动滑动导致的切换
     */
    private boolean pageSelectedByScroll = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Any of these extras may be absent and stay null; fromType defaults to 2 when its key
            // is missing.
            initialTag = (Tag) args.getSerializable("tag");
            scene = (Scene) args.getSerializable("scene");
            category = (Tag) args.getSerializable("category");
            fromType = args.getInt("from_type", 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bgmusic_net_select_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tab_layout);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.ra_home_explore_magic_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // Attached before any adapter exists, so every later page selection passes through
        // pageChangeListener.
        viewPager.addOnPageChangeListener(pageChangeListener);
        emptyStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);
    }

    /**
     * curPlaying is used only in this guard: it must be a valid index, so with 5 tags the values 0
     * to 4 pass. tagsCallback always passes 0.
     */
    private void setupIndicator(int curPlaying) {
        if (tagsResult == null || tagsResult.size() <= 0 || curPlaying < 0
                || curPlaying >= tagsResult.size())
            return;
        navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tagsResult.tags == null ? 0 : tagsResult.tags.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simpleTitleView = new SimplePagerTitleView(context);
                int selfWidth = DensityUtils.dpToPx(13.5f, context);
                simpleTitleView.setPadding(selfWidth, 0, selfWidth, 0);
                simpleTitleView.setText(tagsResult.tags.get(index).getTagName());
                simpleTitleView.setTextSize(16.0F);
                simpleTitleView.setSelectedBold(true);
                int black = Color.parseColor("#4D4D4D");
                int red = Color.parseColor("#E00505");
                simpleTitleView.setSelectedColor(red);
                simpleTitleView.setNormalColor(black);
                simpleTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ViewPager does not report a selection when the target equals the current
                        // page, so the flag is set only when the index differs; otherwise it would
                        // stay true and the next swipe would be taken for a tab tap.
                        pageSelectedByTab = viewPager.getCurrentItem() != index;
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return simpleTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setRoundRadius(DensityUtils.dpToPx(1.25f, context));
                // MODE_EXACTLY together with setLineWidth draws a fixed 50dp underline, 3dp high,
                // whatever the width of the title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(Color.parseColor("#E00505"));
                indicator.setLineHeight(DensityUtils.dpToPx(3.0f, context));
                indicator.setLineWidth(DensityUtils.dpToPx(50.0f, context));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator());
                return indicator;
            }
        });

        navigator.setRightPadding(60);

        magicIndicator.setNavigator(navigator);

        // A ColorDrawable with no colour set draws nothing, so the divider only adds a 10dp gap
        // between titles; SHOW_DIVIDER_MIDDLE leaves out the outer edges.
        LinearLayout titleContainer = navigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return DensityUtils.dpToPx(10.0f, getContext());
            }
        });

        // Keeps the indicator in step with the pager's scrolling and selection.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * 懒加载方式
     */
    @Override
    protected void onLazyLoad() {
        // The cache is read inside CacheManager's task, and the handler message carries control
        // back to onMessage.
        CacheManager.executeTask(new Runnable() {
            @Override
            public void run() {
                tagsResult = CacheManager.getBgMusicTags();
                handler.sendEmptyMessage(BgMusicNetFragment.MESSAGE_LOADTAGS);
            }
        });
    }

    /**
     * 根据标签构建viewpager 显示当前播放
     */
    private void setupPager(int curPlaying) {
        if (tagsResult == null || tagsResult.size() <= 0 || curPlaying < 0
                || curPlaying >= tagsResult.size())
            return;
        // One page per tag, each given fromType so the pages can follow the same source rules.
        BackgroundMusicFragmentStatePagerAdapter adapter = new BackgroundMusicFragmentStatePagerAdapter(
                getChildFragmentManager(), getContext(), tagsResult.tags, fromType);
        viewPager.setAdapter(adapter);
        // 场景为彩铃时，选中彩铃标签
        for (int i = 0; i < tagsResult.tags.size(); i++) {
            if (tagsResult.tags.get(i).getTagName().contains("彩铃") && scene != null
                    && scene.getSceneName().contains("彩铃")) {
                pageSelectedByTab = viewPager.getCurrentItem() != i;
                viewPager.setCurrentItem(i);
                return;
            }
        }
    }

    /**
     * Handled in onMessage; for MESSAGE_SELECT_TAG, arg1 carries the tab index.
     */
    private static final int MESSAGE_LOADTAGS = 100001; // 加载标签

    private static final int MESSAGE_SELECT_TAG = 100002; // 选中标签

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_LOADTAGS: { // 加载tag
                loadTags();
                break;
            }
            case MESSAGE_SELECT_TAG: { // 选中tag
                // Same flag rule as a tab click: marked only if the page will really change.
                pageSelectedByTab = viewPager.getCurrentItem() != msg.arg1;
                viewPager.setCurrentItem(msg.arg1);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 更新缺省页
     */
    private void updateEmptyState(boolean isEmpty, boolean netEmpty) {
        if (isEmpty) { // 空
            // Here inflateEmptyView only inflates the empty page once. Failure shows the network text;
            // an empty result shows the tap-to-retry text.
            inflateEmptyView();
            if (emptyTextView == null || emptyView == null)
                return;
            if (netEmpty) {
                emptyTextView.setText(R.string.net_fail_tip);
            } else {
                emptyTextView.setText(R.string.no_resource_try_click_again);
            }

            // The tab strip and pager area are hidden while the empty page covers them.
            tabLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载缺省布局
     */
    private void inflateEmptyView() {
        // Inflates only once; afterwards the stub is gone and emptyView is reused.
        if (emptyView == null && emptyStub != null) {
            emptyView = emptyStub.inflate();
            emptyTextView = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(emptyClickListener);
            emptyStub = null;
        }
    }

    /**
     * viewpager page 切换监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Example: a tab tap from 0 to 3 sets pageSelectedByTab, so onPageSelected(3) records
            // no swipe and logs nothing; a following swipe to 4 finds the flag already reset,
            // counts as a swipe and logs 0203001_02.
            if (!pageSelectedByTab) {
                pageSelectedByScroll = true;
            } else {
                pageSelectedByScroll = false;
            }

            pageSelectedByTab = false;

            if (pageSelectedByScroll == true) {
                SunflowerHelper.logEvent(hostActivity, "0203001_02");
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    private RequestListener tagsCallback = new RequestListener() {
        @Override
        public void onResponse(Response response, int errorCode) {
            // The loading dialog is closed on every path. Codes 1 and 2 both show the
            // network-failure text, and any other code goes on to read the response.
            dismissLoadingDialog();
            if (errorCode == 1) {
                updateEmptyState(true, true);
                return;
            } else if (errorCode == 2) {
                updateEmptyState(true, true);
                return;
            }

            TagsRequestResult result = (TagsRequestResult) response;
            if (result.requestSuccess()) {
                // The copy is saved on every successful request, so an empty tag list also
                // overwrites the cache. With 6 tags, cachedCopy gets its own ArrayList that holds
                // the same 6 Tag objects as the live result.
                TagsRequestResult cachedCopy = new TagsRequestResult();
                cachedCopy.merge(result);
                if (result.size() > 0) {
                    cachedCopy.tags = new ArrayList<>(result.tags);
                    updateEmptyState(false, false);
                    tagsResult = result;
                    // Indicator and pager are built for index 0 before selectInitialTag, which
                    // needs the pager adapter in place.
                    setupIndicator(0);
                    setupPager(0);
                    // 初始化进入选中
                    selectInitialTag();
                } else {
                    updateEmptyState(true, false);
                }
                // 缓存
                CacheManager.saveBgMusicTags(cachedCopy);
            } else {
                // A failed request shows the tap-to-retry text rather than the network text.
                updateEmptyState(true, false);
            }
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the loading dialog abandons the tag request that is in flight.
        cancelTagRequest();
    }

    @Override
    public void onDialogAction(LoadingDialog loadingDialog, int resultCode) {}

    /**
     * 缺省页的点击事件
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Retries the whole tag request; the empty page stays up until tagsCallback decides
            // again.
            if (view == emptyView) {
                loadTags();
            }
        }
    };

    /**
     * 加载背景音乐标签
     */
    private void loadTags() {
        // Any earlier request is cancelled first, so only one tag request is outstanding at a
        // time.
        cancelTagRequest();
        tagRequest = new TagsRequest(9, tagsCallback);
        tagRequest.start(hostActivity);
        showLoadingDialog(true, -1, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any outstanding tag request when the fragment is destroyed.
        cancelTagRequest();
    }

    /**
     * 取消标签请求
     */
    private void cancelTagRequest() {
        if (tagRequest != null) {
            tagRequest.cancelRequest();
            tagRequest = null;
        }
    }

    /**
     * 选中固定项
     */
    private void selectInitialTag() {
        // 固定标签
        if (null != category && StringUtil.isNotBlank(category.getTagName())
                && tagsResult != null && tagsResult.size() > 0) {
            // A matching category takes priority over initialTag, and the first tag with an equal
            // name wins. The switch is posted so it happens in onMessage after this callback
            // returns.
            int size = tagsResult.size();
            for (int i = 0; i < size; i++) {
                Tag t = tagsResult.tags.get(i);
                if (category.getTagName().equals(t.getTagName())) {
                    Message msg = handler.obtainMessage(MESSAGE_SELECT_TAG, i, 0);
                    handler.sendMessage(msg);
                    return;
                }
            }
        }

        if (initialTag != null
                && StringUtil.isNotBlank(initialTag.getTagName())
                && tagsResult != null && tagsResult.size() > 0) {
            // 判断是否需要选中：缓存的"-1"分类有数据时不定位初始标签
            Bgmusics_qry_by_categResult noDataTag = CacheManager.getBgMusicResult("-1");
            // For example, a cached result of size 2 skips selection, while a missing result or
            // one of size 0 or 1 goes on to search for initialTag.
            if (noDataTag != null && noDataTag.size() > 1) {
                return;
            }
            int size = tagsResult.size();
            for (int i = 0; i < size; i++) {
                Tag t = tagsResult.tags.get(i);
                if (initialTag.getTagName().equals(t.getTagName())) {
                    Message msg = handler.obtainMessage(MESSAGE_SELECT_TAG, i, 0);
                    handler.sendMessage(msg);
                    return;
                }
            }
        }
    }

    /**
     * 刷新非当前状态下的页面
     */
    public void refreshPages(int curPlaying) {
        // Skips the index curPlaying and null entries, treats each other entry as a
        // BgMusicFragment, and stops at the first one whose stopIfPlaying returns true.
        if (fragments != null && !fragments.isEmpty()) {
            int count = fragments.size();
            for (int i = 0; i < count; i++) {
                if (curPlaying == i)
                    continue;
                if (fragments.get(i) == null)
                    continue;
                if (((BgMusicFragment) fragments.get(i)).stopIfPlaying())
                    break;
            }
        }
    }

    // tab选中事件
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Counts as a tab selection unless a swipe has just set pageSelectedByScroll, and that
            // flag is cleared afterwards.
            viewPager.setCurrentItem(checkedId);
            if (!pageSelectedByScroll) {
                pageSelectedByTab = true;
            } else {
                pageSelectedByTab = false;
            }

            pageSelectedByScroll = false;
            // 分类标签统计
            if (pageSelectedByTab && tagsResult != null && tagsResult.tags != null
                    && tagsResult.tags.size() > checkedId) {
                Tag tag = tagsResult.tags.get(checkedId);
                if (tag != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("c_n", tag.getTagName()); // 类目中文名
                    map.put("c_id", String.valueOf(tag.getTagType())); // 类型Id
                    map.put("i", String.valueOf(checkedId)); // 序号
                    SunflowerHelper.logEvent(hostActivity, "0203002_01", map);
                }
            }
        }
    };
}

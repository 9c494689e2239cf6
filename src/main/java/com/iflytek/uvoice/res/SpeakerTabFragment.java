/*
 * Shows a row of speaker tag tabs above a pager of per-tag pages, or a retry view when no tags can
 * be loaded. Tags are fetched by type (taken from the arguments, default 1) in onActivityCreated.
 * A successful, non-empty result replaces the list, rebuilds the pager adapter and the
 * MagicIndicator navigator, and is written to the cache. Failures show the retry view only when no
 * tags are already held, so a loaded tab set survives a failed reload. Tags and the selected index
 * are saved across recreation, and restored tags turn lazy loading off through noTabs.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Tag;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.TagsRequest;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.uvoice.res.adapter.AnchorFragmentStatePagerAdapter;
import com.iflytek.uvoice.util.CollectionUtil;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.widget.SimplePagerTitleView;
import com.iflytek.widget.SimplePagerTitleView;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class SpeakerTabFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tag category sent with the tags request, passed to the pager adapter and used as the cache
     * key; the value 1 also hides the user-service entry.
     */
    private int type = 1;

    private ArrayList<Tag> tags;
    /**
     * Last selected tab, kept in step by the page listener and by title clicks; onMessage hands it
     * to setPagerAdapter, where it only serves as a range check.
     */
    private int currentTabIndex;

    private ViewStub queryFailedViewStub;
    private View failedView;
    private TextView emptyText;
    private TagsRequest tagsLoader;
    private ViewPager pager;
    private MagicIndicator magicIndicator;
    private View contentLayout;

    /**
     * Read by isLazyLoadEnabled; it stays true unless saved state restored a non-empty tag list.
     */
    private boolean noTabs = true;

    private CommonNavigator navigator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        // Saved tags exist only if the list was non-empty at save time, so tags can still be null
        // after this block and noTabs stays true.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("anchor_tabs")) {
                tags = (ArrayList<Tag>) savedInstanceState.getSerializable("anchor_tabs");
            }

            currentTabIndex = savedInstanceState.getInt("anchor_tab_index");

            noTabs = CollectionUtil.isEmpty(tags);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.typed_anchor_tab_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentLayout = view.findViewById(R.id.contentlayout);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // Swipes update currentTabIndex through this listener.
        pager.addOnPageChangeListener(pageChangeListener);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.ra_home_explore_magic_indicator);
        // The TabLayout is bound to the pager but hidden; the visible tabs come from the
        // MagicIndicator built in setupNavigator.
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setVisibility(View.GONE);
        queryFailedViewStub = (ViewStub)view.findViewById(R.id.query_failed_view_stub);
        View userServerView = view.findViewById(R.id.rl_user_server);
        // Type 1 hides the user-service entry; any other type opens a share dialog from it.
        if (type == 1) {
            userServerView.setVisibility(View.GONE);
        } else {
            userServerView.setOnClickListener(userServerClickListener);
        }

    }

    /**
     * Builds a fresh navigator over the current tags on every call, so it must run after tags has
     * been replaced. Binding with ViewPagerHelper makes the indicator follow page scrolls and
     * selections.
     */
    private void setupNavigator() {
        navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tags == null ? 0 : tags.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                int padding = DensityUtils.dpToPx(13.5f, context);
                simplePagerTitleView.setPadding(padding, 0, padding, 0);
                simplePagerTitleView.setText(tags.get(index).getTagName());
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setSelectedBold(true);
                int normalColor = Color.parseColor("#4D4D4D");
                int selectedColor = Color.parseColor("#E00505");
                simplePagerTitleView.setSelectedColor(selectedColor);
                simplePagerTitleView.setNormalColor(normalColor);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("SpeakerTabFragment", "simplePagerTitleView setOnClickListener");
                        currentTabIndex = index;
                        // false jumps straight to the page without the smooth-scroll animation.
                        pager.setCurrentItem(index, false);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setRoundRadius(DensityUtils.dpToPx(1.25f, context));
                indicator.setMode(2);
                int selectedColor = Color.parseColor("#E00505");
                indicator.setColors(selectedColor);
                indicator.setLineHeight(DensityUtils.dpToPx(3, context));
                // The line is a fixed 50dp wide and 3dp tall, and the two interpolators ease its
                // leading and trailing edges as it moves between tabs.
                indicator.setLineWidth(DensityUtils.dpToPx(50, context));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator());
                return indicator;
            }
        });
        navigator.setRightPadding(60);
        magicIndicator.setNavigator(navigator);
        LinearLayout titleContainer = navigator.getTitleContainer();
        // Middle-only dividers put a gap between titles but none before the first or after the
        // last. The ColorDrawable keeps its default colour and only supplies a 10dp intrinsic
        // width.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return DensityUtils.dpToPx(10, getContext());
            }
        });
        ViewPagerHelper.bind(magicIndicator, pager);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads on every activity creation, including after a restore, so restored tags are
        // refreshed; if that refresh fails, the restored list is kept and no retry view appears.
        loadTags(false);
    }

    /**
     * Runs only while lazy loading is enabled, i.e. when no tags were restored. When still null,
     * tags becomes an empty list, which every check here still treats as having no tags.
     */
    @Override
    protected void onLazyLoad() {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        onPageShow();
        SunflowerHelper.logEvent(hostActivity, "0500000_06");
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Show and hide are paired with start and end analytics events for the same page.
        if (visible) {
            onPageShow();
            SunflowerHelper.logEvent(hostActivity, "0500000_06");
        } else {
            onPageHide();
            SunflowerHelper.onPageEnd(hostActivity, "0500000_07", "0500000_06");
        }
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 100001: {
                // With no tags it retries the request; otherwise it rebuilds the adapter, which
                // happens only while currentTabIndex lies inside the tag range.
                if (tags == null || tags.size() <= 0) {
                    loadTags(false);
                } else {
                    setPagerAdapter(currentTabIndex);
                }
                break;
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Result code 0 on cancel abandons the pending tags request; other codes leave it running.
        switch (((LoadingDialog) dialog).getResultCode()) {
            case 0: {
                cancelTagsRequest();
                break;
            }
        }
    }

    private void loadTags(boolean showDialog) {
        // Cancelling first keeps at most one request in tagsLoader, so a retry replaces an earlier
        // request instead of running beside it.
        cancelTagsRequest();
        tagsLoader = new TagsRequest(type, tagsListener);
        tagsLoader.start(hostActivity);
        if (showDialog) {
            showLoadingDialog(true, -1, 0);
        }
    }

    private void cancelTagsRequest() {
        if (tagsLoader != null) {
            tagsLoader.cancelRequest();
            tagsLoader = null;
        }
    }

    private RequestListener tagsListener = new RequestListener() {
        @Override
        public void onResponse(final Response response, int requestKey) {
            // The loading dialog is dismissed for every outcome before the request key is checked.
            dismissLoadingDialog();
            // Keys 1 and 2 are handled as failures; any other key is cast to a TagsRequestResult.
            if (requestKey == 1) {
                if (tags == null || tags.isEmpty()) {
                    showFailedView(true, true);
                }
            } else if (requestKey == 2) {
                if (tags == null || tags.isEmpty()) {
                    showFailedView(true, true);
                }
            } else {
                TagsRequestResult tagsRequestResult = (TagsRequestResult) response;
                // A successful result with zero tags also takes the failure branch, so an empty
                // answer leaves tabs that are already loaded in place.
                if (tagsRequestResult.requestSuccess() && tagsRequestResult.size() > 0) {
                    showFailedView(false, false);
                    // The new list replaces the old one outright; earlier tags are dropped, not
                    // merged.
                    tags = new ArrayList<>();
                    tags.addAll(tagsRequestResult.tags);

                    // 0 always passes the range check here because the list is non-empty.
                    setPagerAdapter(0);

                    setupNavigator();

                    CacheManager.saveAnchorTabs(String.valueOf(type), tagsRequestResult);
                } else {
                    if (tags == null || tags.isEmpty()) {
                        showFailedView(true, true);
                    }
                }
            }
        }
    };

    private void setPagerAdapter(int position) {
        // Nothing happens when tags is empty or position is outside [0, size). Position is not
        // used beyond this check, and the adapter always covers every tag.
        if (tags != null && tags.size() > 0 && (position >= 0 && position < tags.size())) {
            AnchorFragmentStatePagerAdapter adapter = new AnchorFragmentStatePagerAdapter(getChildFragmentManager(), getContext(), tags, type);
            pager.setAdapter(adapter);
        }
    }

    /**
     * @param isFail 如果是true,说明发出去的请求失败或不满足接口调用条件；如果是false,说明响应成功(接口调用成功)
     */
    private void showFailedView(boolean isFail, boolean isNetFail) {
        if (isFail) {
            inflateFailedView();
            // Both views exist only after the stub has inflated; without a stub the layout stays
            // as it is.
            if (emptyText != null && failedView != null) {
                if (isNetFail) {
                    emptyText.setText(R.string.net_fail_tip);
                } else {
                    emptyText.setText(R.string.no_resource_try_click_again);
                }
                // Content and retry view swap visibility, so only one of them is shown at a time.
                contentLayout.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            if (failedView != null) {
                failedView.setVisibility(View.GONE);
            }
        }
    }

    private void inflateFailedView() {
        // A ViewStub can inflate only once, so the stub is dropped afterwards and later calls
        // reuse failedView.
        if (failedView == null && queryFailedViewStub != null) {
            failedView = queryFailedViewStub.inflate();
            emptyText = (TextView)failedView.findViewById(R.id.empty_image);
            // A tap anywhere on the retry view reloads with the loading dialog; see onClick.
            failedView.setOnClickListener(this);
            queryFailedViewStub = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == failedView) {
            loadTags(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null or empty lists are not stored, so a restore leaves tags null and lazy loading on.
        if (!CollectionUtil.isEmpty(tags)) {
            outState.putSerializable("anchor_tabs", tags);
        }
        // The index is read from the pager, so it is the page shown at save time.
        int currentIndex = pager.getCurrentItem();
        outState.putInt("anchor_tab_index", currentIndex);
    }

    @Override
    protected boolean isLazyLoadEnabled() {
        return noTabs;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentTabIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener userServerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new SharePlatformDialog(hostActivity, "").show();
        }
    };

}

/*
 * Presents a window docked at the bottom, full width and dimmed behind, where the user picks a
 * text template from tabs with one tab per tag. onCreate binds the views and requests the tags. A
 * successful response stores them, builds one TextSampleFragment per tag and binds the
 * MagicIndicator tab strip to the ViewPager. Each fragment reports selections through
 * onTemplateSelected, which keeps the chosen template, enables the confirm button and clears a
 * selection left in another tab. Confirming returns the template in the result Intent under
 * "key_textsample_select", logs an event and finishes; failures show an empty view that retries
 * when clicked.
 */
package com.iflytek.uvoice.create;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.commonactivity.TagMyFragmentPagerAdapter;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.TagsRequest;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.common.util.ScreenUtil;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.widget.SimplePagerTitleView;
import com.iflytek.widget.SimplePagerTitleView;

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

public class TextSampleSelectActivity extends AnimationActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, RequestListener, TextSampleFragment.TemplateListener{

    private View contentLayout;
    private TagsRequest tagsRequest;    // 标签请求
    private TagsRequestResult tagsResult;
    /**
     * Replaced by the response's list on a successful tags load. While it is empty, no tabs have
     * been built.
     */
    private List<Tag> tags = new ArrayList<>(); // 存放分类对象的集合
    private ViewPager viewPager;
    private MagicIndicator indicator;
    private CommonNavigator navigator;

    private MyFragmentPagerAdapter pagerAdapter;

    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyText; // 提示文本View

    private View backView;
    private View confirmButton;
    /**
     * Last template reported by a fragment. The confirm click acts only when this is non-null.
     */
    private TextTemplate selectedTemplate;
    /**
     * Holds one fragment per non-null tag, in tag order. clearOtherSelections casts each entry to
     * TextSampleFragment.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * Position of the selected template within its tab's list, logged with the confirm event.
     */
    private int selectedIndex = -1;

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // If tags are already present, the pager is built from the first tag; otherwise the
            // tags are requested again.
            case 10:
                if (tagsResult != null && !tags.isEmpty()) {
                    setupPager(0);
                } else {
                    loadTags();
                }
                break;
        }
    }

    private void loadTags() {
        // Cancelling first means only the newest request matches tagsRequest in onResponse.
        cancelTagsRequest();
        tagsRequest = new TagsRequest(10, this);
        tagsRequest.start(this);
        showLoadingDialog(-1, false, 0);
    }

    private void cancelTagsRequest() {
        if (tagsRequest != null) {
            tagsRequest.cancelRequest();
            tagsRequest = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // 去除标题栏
        setContentView(R.layout.activity_textsample_select);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
        Window mWindow = getWindow();
        // The window sits at the bottom, spans the screen width and dims what is behind it by
        // half.
        mWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        int width = ScreenUtil.getScreenWidth(this);
        lp.width = width;
        lp.dimAmount = 0.5f;
        mWindow.setAttributes(lp);
        bindViews();
        loadTags();
        SunflowerHelper.logEvent(this, "010000_06");
    }

    private void bindViews() {
        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        confirmButton = findViewById(R.id.btn_confirm_select);
        // Confirm stays disabled until onTemplateSelected reports a template.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        contentLayout = findViewById(R.id.contentlayout);
        indicator = (MagicIndicator) findViewById(R.id.ra_home_explore_magic_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        emptyStub = (ViewStub) findViewById(R.id.viewstub);
    }


    private void setupIndicator(int index) {
        // Nothing is built when the index falls outside the tag list, for example index 0 with no
        // tags.
        if (tags != null && tags.size() > 0 && index >= 0 && index < tags.size()) {
            navigator = new CommonNavigator(this);
            navigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return tags == null ? 0 : tags.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    SimplePagerTitleView colorTransitionPagerTitleView = new SimplePagerTitleView(context);
                    int dp13 = DensityUtils.dpToPx(13.5f, context);
                    colorTransitionPagerTitleView.setPadding(dp13, 0, dp13, 0);
                    colorTransitionPagerTitleView.setText(tags.get(index).getTagName());
                    colorTransitionPagerTitleView.setTextSize(16);
                    colorTransitionPagerTitleView.setSelectedBold(true);
                    int normal = Color.parseColor("#4D4D4D");
                    int selected = Color.parseColor("#E00505");
                    colorTransitionPagerTitleView.setSelectedColor(selected);
                    colorTransitionPagerTitleView.setNormalColor(normal);
                    colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a title jumps straight to that page without the scroll
                            // animation, and the bound indicator follows.
                            viewPager.setCurrentItem(index, false);
                        }
                    });
                    return colorTransitionPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    indicator.setRoundRadius(DensityUtils.dpToPx(1.25f, context));
                    indicator.setMode(2);
                    indicator.setColors(Color.parseColor("#E00505"));
                    indicator.setLineHeight(DensityUtils.dpToPx(3.0f, context));
                    indicator.setLineWidth(DensityUtils.dpToPx(50.0f, context));
                    indicator.setStartInterpolator(new AccelerateInterpolator());
                    indicator.setEndInterpolator(new DecelerateInterpolator());
                    return indicator;
                }
            });
            navigator.setRightPadding(60);
            indicator.setNavigator(navigator);
            LinearLayout titleContainer = navigator.getTitleContainer();
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            // Only this divider's intrinsic width matters; it puts 10dp between neighbouring
            // titles.
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return DensityUtils.dpToPx(10.0f, TextSampleSelectActivity.this);
                }
            });
            // Binding makes the indicator follow page scrolls and page selections of the
            // ViewPager.
            ViewPagerHelper.bind(indicator, viewPager);
        }
    }

    @Override
    public void onResponse(Response response, int status) {
        // The loading dialog is dismissed for every response, before the response is matched to
        // tagsRequest.
        dismissLoadingDialog();
        if (response != null) {
            if (response.getHttpRequest() == tagsRequest) {
                handleTagsResult(response, status);
            }
        }
    }

    private void handleTagsResult(Response response, int status) {
        // Network errors (status 1 and 2) show the network message only when no tags are loaded,
        // so tabs that are already built stay visible.
        if (status == 1) {
            if (tagsResult == null || tags.isEmpty()) {
                showEmptyState(true, true);
            }
        } else if (status == 2) {
            if (tagsResult == null || tags.isEmpty()) {
                showEmptyState(true, true);
            }
        } else {
            TagsRequestResult requestResult = (TagsRequestResult) response;
            if (requestResult.requestSuccess()) {
                // Tags are stored, shown and cached only when the list is non-empty. An empty or
                // failed result shows the no-resource message instead.
                if (requestResult.size() > 0) {
                    showEmptyState(false, false);
                    tagsResult = requestResult;
                    tags = requestResult.tags;
                    setupPager(0);
                    CacheManager.saveTextSampleTags(requestResult);
                } else {
                    showEmptyState(true, false);
                }
            } else {
                showEmptyState(true, false);
            }
        }
    }

    /**
     * Builds fragments for the tags from start onward, skipping null tags, and passes each
     * fragment its tag and its index in tags. With start 0, the only value used here, the
     * indicator and a new pager adapter are set up. A non-zero start with an existing adapter only
     * refreshes that adapter.
     */
    private void setupPager(int start) {
        if (tags != null && tags.size() > 0 && start >= 0 && start < tags.size()) {
            int tagNum = tags.size();
            for (int i = start; i < tagNum; i++) {
                Tag tag = tags.get(i);
                if (tag != null) {
                    TextSampleFragment fragment = new TextSampleFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tag", tag);
                    bundle.putInt("index", i);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
            }
            if (start != 0 && pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            } else {
                setupIndicator(start);
                pagerAdapter = new TagMyFragmentPagerAdapter(getSupportFragmentManager(),
                        fragments, "textsampletab", tags);
                viewPager.setAdapter(pagerAdapter);
            }
        }
    }

    private void showEmptyState(boolean show, boolean networkException) {
        if (show) {
            ensureEmptyView();
            if (emptyText == null || emptyView == null) {
                return;
            }

            if (networkException) {
                emptyText.setText(getString(R.string.net_fail_tip));
            } else {
                emptyText.setText(getString(R.string.no_resource_try_click_again));
            }
            contentLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void ensureEmptyView() {
        if (emptyView == null && emptyStub != null) {
            // A ViewStub can be inflated only once, so the stub is dropped and emptyView is reused
            // afterwards.
            emptyView = emptyStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            emptyStub = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each page change is logged with the tag name and position, provided the position lies
        // inside the tag list.
        if (tags != null && tags.size() > position) {
            Tag tag = tags.get(position);
            if (tag != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("c_n", tag.getTagName());
                map.put("i", String.valueOf(position));
                SunflowerHelper.logEvent(this, "010003_02", map);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == emptyView) {
            // Retrying hides the empty view at once and requests the tags again.
            showEmptyState(false, false);
            loadTags();
        } else if (v == confirmButton) {
            // Without a selected template the confirm click does nothing.
            if (selectedTemplate != null) {
                Intent intent = new Intent();
                intent.putExtra("key_textsample_select", selectedTemplate);
                setResult(RESULT_OK, intent);
                if (tags != null) {
                    Tag tag = tags.get(viewPager.getCurrentItem());
                    if (tag != null) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("c_n", tag.getTagName());
                        map.put("te_ex_id", selectedTemplate.id);
                        // Text longer than 20 characters is logged as its first 19, so 25
                        // characters give 19. Text of 20 characters or fewer is logged whole.
                        if (StringUtil.isNotBlank(selectedTemplate.text)) {
                            map.put("te_cot", selectedTemplate.text.length() > 20 ?
                                    selectedTemplate.text.substring(0, 19) : selectedTemplate.text);
                        }

                        map.put("i", String.valueOf(selectedIndex));
                        SunflowerHelper.logEvent(this, "010002_01", map);
                    }
                }
                finish();
            }
        }
    }

    // 标签点击事件
    @Override
    @SuppressLint("ResourceType")
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is used directly as the page index and the tag index.
        viewPager.setCurrentItem(checkedId);
        if (tags != null && tags.size() > checkedId) {
            Tag tag = tags.get(checkedId);
            if (tag != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("c_n", tag.getTagName());
                map.put("i", String.valueOf(checkedId));
                SunflowerHelper.logEvent(this, "010001_01", map);
            }
        }
    }

    @Override
    public void onTemplateSelected(TextTemplate template, int index, int position) {
        if (template != null) {
            selectedTemplate = template;
            selectedIndex = position;
            setConfirmEnabled(true);
            // index is the tab the selection came from, so that tab is left out when clearing the
            // others.
            clearOtherSelections(index);
        } else {
            setConfirmEnabled(false);
        }
    }

    /**
     * Asks every other fragment to clear its selection and stops at the first one that reports a
     * cleared selection, leaving later tabs untouched.
     */
    private void clearOtherSelections(int currentIndex) {
        if (fragments != null && !fragments.isEmpty()) {
            int size = fragments.size();
            for (int i = 0; i < size; i++) {
                if (currentIndex != i) {
                    if (fragments.get(i) != null) {
                        boolean updated = ((TextSampleFragment) fragments.get(i)).tryLazyLoad();
                        if (updated) {
                            return;
                        }
                    }
                }
            }
        }
    }

    private void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            // The background swap shows whether confirm can be pressed, and the enabled state is
            // set to match.
            confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.highlight_bg));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.textsample_grey_bg));
            confirmButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The pending tags request is cancelled and the field cleared, so a late response no
        // longer matches tagsRequest in onResponse.
        cancelTagsRequest();
        super.onDestroy();
        SunflowerHelper.onPageEnd(this, "010000_07", "010000_06");
    }
}

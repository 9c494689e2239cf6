/*
 * Screen listing real-person dubbing scenes as a banner strip above a tag section in a scroll
 * view. createView shows a loading state, renders any cached banners at once, then loadTags starts
 * a banner request and a tag request together. Each response updates its model and cache, then
 * counts down pendingRequests; when both have answered, onRequestFinished rebuilds the content
 * from the current models. The tag response alone decides between showing content and the error
 * view, whose reload button repeats loadTags, and onDestroyed cancels whatever is still in flight.
 */
package com.iflytek.uvoice.res.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Tag;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.TagsRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.SharePlatformDialog;
import com.iflytek.uvoice.res.SpeakerListActivity;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.res.scene.banner.BannerData;
import com.iflytek.uvoice.res.scene.banner.CreateSceneBannerModelFactory;
import com.iflytek.uvoice.res.scene.real.CreateSceneRealModel;
import com.iflytek.uvoice.res.scene.real.CreateSceneRealModelFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SceneSelectFragment extends ActivityDelegate {
    /**
     * Counts outstanding responses of the current load; loadTags sets it to 2 and each callback
     * takes one off, so the content is rebuilt only after the second answer.
     */
    private AtomicInteger pendingRequests = new AtomicInteger(0);

    /**
     * The in-flight BannersRequest, or null once it has answered or been cancelled.
     */
    private BannersRequest tagRequest = null;
    private BannerData bannerData = new BannerData();
    private TagsRequest sceneRequest = null;
    CreateSceneRealModel realPersonData = new CreateSceneRealModel();

    View customServiceLayout;
    NestedScrollView scrollView;
    View loadingView;
    View errorView;
    AnimationDrawable hourglassAnimation;
    private LinearLayout contentLayout;
    private SparseArray<ViewHolderFactory> holders;
    /**
     * Last vertical offset reported by scrollListener; scrollToTop uses it to scroll only when the
     * view already sits at the top, unless forced.
     */
    private int scrollY;
    private final NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            SceneSelectFragment.this.scrollY = scrollY;
        }
    };

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the clicked view to carry its Tag under the view's own id; opens
            // SpeakerListActivity with that tag and logs the tag name. Does nothing once activity
            // is null.
            if (activity != null) {
                Tag tag = (Tag) v.getTag(v.getId());
                Intent intentSpeakerList = new Intent();
                intentSpeakerList.setClass(activity, SpeakerListActivity.class);
                intentSpeakerList.putExtra("speaker_tag", tag);
                activity.startActivity(intentSpeakerList);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("c_n", tag.getTagName());
                SunflowerHelper.logEvent(activity, "0303001_01", map);
            }

        }
    };

    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views without a Banner under banner_colres_tag are ignored.
            Banner banner = (Banner) v.getTag(R.id.banner_colres_tag);
            if (banner != null) {
                onBannerClick(v, banner);
            }
        }
    };
    private final RequestListener requestCallback = new LoadCompleteCallback() {
        @Override
        public void onResponse(Response object, int code) {
            // The loading indicator stops on the tag response whatever the banner request is
            // doing. Success stores the tags, caches the model under its class name and shows the
            // content and custom-service area; a nonzero code hides the content and shows the
            // error view with its reload button.
            loadingView.setVisibility(View.GONE);
            hourglassAnimation.stop();
            if (code == 0) {
                scrollView.setVisibility(View.VISIBLE);
                TagsRequestResult result = (TagsRequestResult) object;
                realPersonData.tags = result.tags;
                CacheManager.putCache(realPersonData.getClass().getName(), realPersonData, true);
                customServiceLayout.setVisibility(View.VISIBLE);
            } else {
                scrollView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
            }
            super.onResponse(object, code);
        }
    };

    public SceneSelectFragment(AnimationActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View base = View.inflate(activity, R.layout.scene_select_real_layout, null);
        customServiceLayout = base.findViewById(R.id.layout_custom_service);
        Button customServiceBtn = (Button) base.findViewById(R.id.btn_custom_service);
        customServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SharePlatformDialog(activity, null).show();
                SunflowerHelper.logEvent(activity, "0303002_01");
            }
        });
        // Starts in the loading state: animation running, error view and scroll content hidden
        // until the tag request answers.
        loadingView = base.findViewById(R.id.layout_loading);
        loadingView.setVisibility(View.VISIBLE);
        errorView = base.findViewById(R.id.layout_networking_error);
        errorView.setVisibility(View.GONE);
        errorView.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTags(true);
            }
        });
        hourglassAnimation = (AnimationDrawable) loadingView.findViewById(R.id.hourglass).getBackground();
        hourglassAnimation.start();

        scrollView = (NestedScrollView) base.findViewById(R.id.nestedScrollView);
        contentLayout = (LinearLayout) base.findViewById(R.id.ll_sc_content);
        scrollView.setVisibility(View.GONE);

        // Factories are keyed by the model class hashCode, so refreshContent can pick one from
        // each model's runtime class; only BannerData and CreateSceneRealModel are registered.
        holders = new SparseArray<>(2);
        holders.put(BannerData.class.hashCode(), new CreateSceneBannerModelFactory(bannerClickListener));
        holders.put(CreateSceneRealModel.class.hashCode(), new CreateSceneRealModelFactory(activity, tagClickListener));
        ArrayList<Object> contentModels = new ArrayList<>(2);
        // Banners cached by an earlier successful load under the same scene name are shown at once
        // and become the model the next banner response updates.
        Object bannerCache = CacheManager.getCache("真人配音场景");
        if (bannerCache != null && BannerData.class.isInstance(bannerCache)) {
            bannerData = (BannerData) bannerCache;
            contentModels.add(bannerCache);
        }
        refreshContent(true, contentModels, holders);

        scrollView.setOnScrollChangeListener(scrollListener);
        loadTags(false);

        return base;
    }

    private void refreshContent(boolean scrollToTop, ArrayList<Object> dataList, SparseArray<ViewHolderFactory> factories) {
        // Rebuilds from scratch: all old row views are dropped, then each model gets a new holder
        // from the factory for its class, whose view is added and bound with the model's list
        // index. Every model must be of a registered class; an unregistered one gets null from the
        // SparseArray and the create call fails.
        contentLayout.removeAllViews();
        for (int i = 0; i < dataList.size(); i++) {
            CommonRecyclerViewHolder holder = (CommonRecyclerViewHolder) factories.get(dataList.get(i).getClass().hashCode())
                    .create(contentLayout);
            contentLayout.addView(holder.itemView);
            holder.bind(dataList.get(i), i);
        }
        if (scrollToTop) {
            scrollToTop(true);
        }
    }

    private void scrollToTop(boolean force) {
        // Scrolls only when forced or when the last reported offset is 0; nothing happens before
        // createView has set scrollView.
        if (scrollView != null && (scrollY == 0 || force)) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public CharSequence getTitle() {
        return "选择真人配音类型";
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onTimeout(LoadingDialog dialog, int requestid) {

    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        cancelRequests();
    }

    private void loadTags(boolean init) {
        // A reload (init true) turns the error view back into the loading state; the first call
        // from createView skips this because that state is already set.
        if (errorView != null && init) {
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            hourglassAnimation.start();
        }
        // one count each for the banner request and the tag request
        pendingRequests.set(2);
        loadBanners("真人配音场景");
        requestRealPersonData();
    }

    private void onRequestFinished() {
        // Only the response that brings the count below 1 rebuilds; e.g. with 2 pending, the first
        // answer leaves 1 and does nothing, the second leaves 0 and rebuilds. This rebuild keeps
        // the current scroll position.
        if (pendingRequests.decrementAndGet() < 1) {
            ArrayList<Object> contentModels = new ArrayList<>(4);
            if (bannerData != null) {
                contentModels.add(bannerData);
            }
            if (realPersonData != null) {
                contentModels.add(realPersonData);
            }
            refreshContent(false, contentModels, holders);
        }
    }

    class LoadCompleteCallback implements RequestListener {
        @Override
        public void onResponse(Response object, int code) {
            onRequestFinished();
        }
    }

    private void loadBanners(String sceneName) {
        // Cancels any earlier banner request so a reload keeps only one in flight.
        cancelBannerRequest();
        tagRequest = new BannersRequest(sceneName, new BannerQueryCallback(sceneName));
        tagRequest.start(activity.getApplication());
    }

    private void cancelBannerRequest() {
        if (tagRequest != null) {
            tagRequest.cancelRequest();
            tagRequest = null;
        }
    }

    private class BannerQueryCallback extends LoadCompleteCallback {
        private String sceneName;

        public BannerQueryCallback(String sceneName) {
            this.sceneName = sceneName;
        }

        @Override
        public void onResponse(Response object, int code) {
            // Clears the stored request first, so a later cancelBannerRequest has nothing left to
            // cancel.
            cancelBannerRequest();
            if (code == 0) {
                Banners_qryResult result = (Banners_qryResult) object;
                // On success the banners go into the existing model and are cached under the scene
                // name that createView reads at startup; on failure the previous banners stay.
                if (bannerData == null) {
                    bannerData = new BannerData();
                }
                bannerData.banners = result.banners;
                CacheManager.putCache(sceneName, bannerData, true);
            }
            super.onResponse(object, code);
        }
    }

    private void onBannerClick(View v, Banner banner) {
        Context context = v.getContext();
        if (StringUtil.isNotBlank(banner.link_url) && activity != null) {
            Intent intent = null;
            if (!banner.link_url.startsWith("http://") && !banner.link_url.startsWith("https://")) {
                intent = new Intent(context, StartUpClientTransitActivity.class);
                intent.setData(Uri.parse(banner.link_url));
            } else {
                //H5协议
                intent = new Intent(context, CommonH5Activity.class);
                intent.putExtra("link_url", banner.link_url);
                intent.putExtra("title", banner.banner_title);
            }
            activity.startActivityWithAnim(intent);
            HashMap<String, String> unbindItme = new HashMap<String, String>();
            unbindItme.put("ba_id", banner.banner_id);
            unbindItme.put("ba_n", banner.banner_name);
            // String.valueOf turns a missing position tag into the text null rather than failing.
            unbindItme.put("i", String.valueOf(v.getTag(R.id.adapter_item_position)));
            SunflowerHelper.logEvent(context.getApplicationContext(), "0300001_01", unbindItme);
        }
    }

    private void requestRealPersonData() {
        // Without an activity no tag request starts, so its count in pendingRequests is never
        // taken off.
        if (activity != null) {
            cancelSceneRequest();
            sceneRequest = new TagsRequest(2, requestCallback);
            sceneRequest.start(activity.getApplicationContext());
        }
    }

    private void cancelSceneRequest() {
        if (sceneRequest != null) {
            sceneRequest.cancelRequest();
            sceneRequest = null;
        }
    }

    public void cancelRequests() {
        cancelBannerRequest();
        cancelSceneRequest();
    }
}

/*
 * Connects a ListController, fed by banner, speaker and tag data sources, to a HomeView. loadData
 * builds the controller and shows cached items first; refresh asks the controller to reload. The
 * controller reports back through onDataLoaded, which sorts the items by type, and through
 * onLoadedWithExtras, which ends the refresh state. Detaching clears the view and unhooks the
 * controller, so results that arrive later are dropped.
 */
package com.iflytek.uvoice.biz.home.presenter;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.common.util.NetworkUtil;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.biz.home.datasource.BannerDataSource;
import com.iflytek.uvoice.biz.home.datasource.SpeakerDataSource;
import com.iflytek.uvoice.biz.home.datasource.TagDataSource;
import com.iflytek.uvoice.biz.home.ui.view.HomeView;
import com.iflytek.uvoice.common.datasource.controller.ListController;
import com.iflytek.uvoice.common.datasource.source.StaticDataSourceProvider;
import com.iflytek.uvoice.common.listener.ListenerAdapter;
import com.iflytek.uvoice.common.recyclerview.ItemData;

import java.util.List;

/**
 * 首页数据：banner(类型0)、主播(类型1)、标签(类型3)，先显示缓存，再从网络刷新
 */
public class HomePresenter extends ListenerAdapter {

    private HomeView view;
    private ListController controller;

    public void attachView(HomeView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
        if (controller != null) {
            controller.setView(null);
        }
    }

    public void loadData(Context context) {
        // Each call replaces the controller, so refresh only affects the most recent one.
        controller = new ListController();
        controller.setProvider(new StaticDataSourceProvider(new BannerDataSource(),
                new SpeakerDataSource(), new TagDataSource()));
        controller.setView(this);
        // 缓存的数据先显示
        controller.load();
        // Without an attached view, the cached load still runs but no initial state is shown.
        if (view == null) {
            return;
        }
        // 有网络时通过下拉刷新头自动刷新，没有网络时显示失败页
        if (NetworkUtil.isNetworkAvailable(context)) {
            view.showEmpty();
        } else {
            view.showLoading(true);
        }
    }

    /**
     * Does nothing until loadData has created a controller.
     */
    public void refresh() {
        if (controller != null) {
            controller.reload();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDataLoaded(List<ItemData> items) {
        if (view == null) {
            return;
        }
        List<Banner> banners = null;
        List<Speaker> speakers = null;
        List<Tag> tags = null;
        // Item types 0, 1 and 3 map to banners, speakers and tags, and other types are ignored.
        // When a type repeats, its last list wins, and a type that is missing reaches the view as
        // null.
        for (ItemData item : items) {
            switch (item.getType()) {
                case 0:
                    banners = (List<Banner>) item.getData();
                    break;
                case 1:
                    speakers = (List<Speaker>) item.getData();
                    break;
                case 3:
                    tags = (List<Tag>) item.getData();
                    break;
                default:
                    break;
            }
        }
        view.showBanners(banners);
        view.showSpeakers(speakers);
        view.showTags(tags);
    }

    @Override
    public void onLoadedWithExtras(boolean success, Bundle extras) {
        if (view != null) {
            view.hideRefresh();
            // A failed load passes true and a successful one passes false.
            view.showLoading(!success);
        }
    }
}

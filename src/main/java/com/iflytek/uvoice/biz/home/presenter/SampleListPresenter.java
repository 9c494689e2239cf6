/*
 * Loads the samples for one tag through a single-source ListController and forwards the items to
 * an ItemsCallback. load shows cached data first and reloads from the network only when the
 * network is available. cancel detaches both the callback and the controller.
 */
package com.iflytek.uvoice.biz.home.presenter;

import android.content.Context;

import com.iflytek.common.util.NetworkUtil;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.biz.home.datasource.SampleDataSource;
import com.iflytek.uvoice.biz.home.ui.view.ItemsCallback;
import com.iflytek.uvoice.common.datasource.controller.ListController;
import com.iflytek.uvoice.common.datasource.source.StaticDataSourceProvider;
import com.iflytek.uvoice.common.listener.ListenerAdapter;
import com.iflytek.uvoice.common.recyclerview.ItemData;

import java.util.List;

/**
 * 一个标签下的作品列表：先显示缓存，再从网络加载
 */
public class SampleListPresenter extends ListenerAdapter {

    private ItemsCallback callback;
    private ListController controller;

    public void setCallback(ItemsCallback callback) {
        this.callback = callback;
    }

    public void load(Context context, Tag tag) {
        SampleDataSource source = new SampleDataSource();
        source.setTag(tag);
        controller = new ListController();
        controller.setProvider(new StaticDataSourceProvider(source));
        controller.setView(this);
        // Runs first so that cached items reach the callback before any network result.
        controller.load();
        if (NetworkUtil.isNetworkAvailable(context)) {
            controller.reload();
        }
    }

    /**
     * After this, results that still arrive are dropped because the callback is null.
     */
    public void cancel() {
        callback = null;
        if (controller != null) {
            controller.setView(null);
        }
    }

    @Override
    public void onDataLoaded(List<ItemData> items) {
        if (callback != null) {
            callback.setItems(items);
        }
    }
}

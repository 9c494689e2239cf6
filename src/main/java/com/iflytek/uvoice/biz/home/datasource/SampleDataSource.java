/*
 * Supplies the works list for one Tag as ItemData built by ItemDataUtils from a pair of 0 and the
 * works. getItems returns the list it holds right now. While that list is empty, it also posts a
 * worker-thread read of the cache stored under the tag name plus "home_index", swapping in any
 * works found and calling notifyChanged. load requests works for the tag, replaces the list and
 * saves the result under the same key. setTag must be called before either method, because both
 * read the tag's name.
 */
package com.iflytek.uvoice.biz.home.datasource;

import android.util.Pair;

import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.common.datasource.callback.RequestCallback;
import com.iflytek.uvoice.common.datasource.source.DataSource;
import com.iflytek.uvoice.common.recyclerview.ItemData;
import com.iflytek.uvoice.common.recyclerview.ItemDataUtils;
import com.iflytek.uvoice.common.task.TaskRunner;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.WorksListRequest;
import com.iflytek.uvoice.http.result.WorksRequestResult;
import com.iflytek.uvoice.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页作品List 数据源
 * 功能：按标签请求首页作品数据，并缓存请求结果。
 */
public class SampleDataSource extends DataSource {
    private Tag tag;
    /**
     * volatile, so a list swapped in on the worker thread is visible to the thread calling
     * getItems. Writers replace the reference under the instance lock rather than changing the
     * list in place.
     */
    private volatile List<ItemData> items = new ArrayList<>();
    private WorksListRequest worksRequest;
    /**
     * Reset to 0 on every load.
     */
    private int pageIndex;

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    @Override
    public String getKey() {
        return "SampleDataSource";
    }

    @Override
    public List<ItemData> getItems() {
        // Each call made while the list is empty posts another cache read. Reads that run after
        // items is filled return without changing it.
        if (items.isEmpty()) {
            // 缓存在工作线程读取，读到后通知数据变化
            TaskRunner.getWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    WorksRequestResult result = CacheManager.getSampleWorks(tag.getTagName() + "home_index");
                    if (result != null) {
                        ArrayList<Works> workses = result.works;
                        if (!CollectionUtil.isEmpty(workses)) {
                            synchronized (SampleDataSource.this) {
                                // Checked under the lock, so a late cache read cannot overwrite
                                // works already set by a finished network load or an earlier read.
                                if (!items.isEmpty()) {
                                    return;
                                }
                                items = ItemDataUtils.build(new Pair(0, workses));
                            }
                            // Called outside the lock once items has changed, so listeners that
                            // call getItems see the cached works.
                            notifyChanged();
                        }
                    }
                }
            });
        }
        return items;
    }

    @Override
    public void load(final boolean fromCache, final RequestCallback callback) {
        String tagName = tag.getTagName();
        pageIndex = 0;
        RequestListener listener = new RequestListener() {

            @Override
            public void onResponse(Response response, int errorCode) {
                if (errorCode == 0) {
                    WorksRequestResult result = (WorksRequestResult) response;
                    // A failed result and an empty works list both report failure and keep the
                    // previous items.
                    if (result.requestSuccess() && !CollectionUtil.isEmpty(result.works)) {
                        synchronized (SampleDataSource.this) {
                            items = ItemDataUtils.build(new Pair(0, result.works));
                        }
                        // Saved under the same key that getItems reads, so the next empty start
                        // can show these works.
                        CacheManager.saveSampleWorks(result, tag.getTagName() + "home_index");
                        callback.onSuccess(SampleDataSource.this, null);
                    } else {
                        callback.onFailure(SampleDataSource.this, null);
                    }
                } else {
                    callback.onFailure(SampleDataSource.this, null);
                }
            }
        };
        // Each load replaces worksRequest with a new request.
        worksRequest = new WorksListRequest("1", tagName, 0, 20, listener);
        worksRequest.setShouldCache(true);
        worksRequest.start(UVoiceApplication.getInstance());
    }
}

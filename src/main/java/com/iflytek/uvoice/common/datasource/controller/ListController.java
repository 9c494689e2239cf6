/*
 * Merges the rows of all data sources from a provider into one flat list, grouped in source order,
 * with each row tagged by its source's key. load attaches the sources and builds the list from the
 * items they already hold. reload attaches fresh sources, asks every one to load, and rebuilds
 * only after a BatchTracker reports all of them finished. A change notice from one source swaps
 * just that source's block of rows in place. Every result is passed through provider.filterItems
 * before reaching the Listener.
 */
package com.iflytek.uvoice.common.datasource.controller;

import android.os.Bundle;

import com.iflytek.uvoice.util.CollectionUtil;
import com.iflytek.uvoice.common.batch.BatchTracker;
import com.iflytek.uvoice.common.datasource.callback.RequestCallback;
import com.iflytek.uvoice.common.datasource.source.DataSource;
import com.iflytek.uvoice.common.datasource.source.DataSourceProvider;
import com.iflytek.uvoice.common.listener.Listener;
import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.uvoice.common.recyclerview.ItemData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录列表控制器
 * 将多个数据源的数据，按数据源顺序添加到list中
 */

public class ListController implements DataSource.ChangeListener {

    /**
     * Rows are grouped by source in dataSources order; replaceSourceEntries relies on that
     * grouping to find a source's block by key.
     */
    private List<ItemEntry>                     entries = new ArrayList<>();
    private List<DataSource>                    dataSources = new ArrayList<>();
    private DataSourceProvider                  provider;
    private Listener                           view;

    public void setProvider(DataSourceProvider provider) {
        this.provider = provider;
    }

    public void setView(Listener view) {
        this.view = view;
    }

    /**
     * 执行页面数据初始化，该方法必须在设置数据源提供者后执行
     * 可以通过reload()重新加载
     */
    public void load() {
        if (provider == null) {
            throw new IllegalStateException("you must set a data source provider");
        }

        // The order matters: rebuildEntries reads the freshly attached dataSources, and
        // updateState reads their items.
        refreshSources();
        rebuildEntries();
        updateState();

        // emit callback
        if (getView() != null) {
            getView().onDataLoaded(collectItems(entries));
        }

    }

    private void refreshSources() {
        if (!CollectionUtil.isEmpty(dataSources)) {
            for (DataSource source : dataSources) {
                // The listener is cleared before detaching, so change notices already posted by an
                // old source find no listener and are dropped.
                source.setListener(null);
                source.onDetach();
            }
        }
        dataSources.clear();

        List<DataSource> list=provider.getDataSources();
        if (!CollectionUtil.isEmpty(list)) {
            for (DataSource source : list) {
                source.onAttach();
                source.setListener(this);
                dataSources.add(source);
            }
        }
    }

    /**
     * Only the last source decides the state. Loading is reported when that source is refreshable
     * and has items, and onLoaded receives its hasMore. With no sources, the view gets
     * onLoading(false) and onLoaded(true).
     */
    private void updateState() {
        boolean loading=false;
        boolean loaded=true;
        if (!dataSources.isEmpty()) {
            DataSource lastSrc=dataSources.get(dataSources.size()-1);
            if (lastSrc.isRefreshable() && !CollectionUtil.isEmpty(lastSrc.getItems())) {
                loading = true;
            }
            loaded = lastSrc.hasMore();
        }

        if (getView() != null) {
            getView().onLoading(loading);
            getView().onLoaded(loaded);
        }
    }

    private void rebuildEntries() {
        entries.clear();
        for (DataSource src : dataSources) {
            List<ItemData> items=src.getItems();
            // Sources with null or empty items contribute no rows.
            if (CollectionUtil.isEmpty(items)) {
                continue;
            }

            for (ItemData row : items) {
                ItemEntry entry = new ItemEntry();
                entry.item = row;
                entry.sourceKey = src.getKey();
                entries.add(entry);
            }
        }
    }

    @Override
    public void onChanged(DataSource source) {
        // contains uses DataSource.equals, which compares keys, so another instance with an
        // attached source's key is also accepted.
        if (source == null || !dataSources.contains(source)) {
            return;
        }
        replaceSourceEntries(source);
    }

    private List<ItemData> collectItems(List<ItemEntry> entries) {
        List<ItemData> list = new ArrayList<>();
        if (!CollectionUtil.isEmpty(entries)) {
            for (ItemEntry entry : entries) {
                list.add(entry.item);
            }
        }

        // A null result from the filter becomes an empty list, so the view never receives null.
        list = provider.filterItems(list);
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * prevPosition ends as the index of the last row before the source's block. For [a1, a2, b1,
     * b2, c1] and source b, it stops at 1, so the new b rows go in at 2. When the key has no rows,
     * nextPosition equals the list size and the rows are appended. This path does not call
     * updateState.
     */
    final void replaceSourceEntries(DataSource source) {
        if (source != null) {
            boolean found=false;
            int prevPosition=-1;
            Iterator<ItemEntry> iter=entries.iterator();
            while (iter.hasNext()) {
                ItemEntry entry = iter.next();
                if (entry.sourceKey.equals(source.getKey())) {
                    found = true;
                    iter.remove();
                }
                if (!found) {
                    prevPosition++;
                }
            }

            int nextPosition = prevPosition+1;
            List<ItemData> list=source.getItems();
            List<ItemEntry> newEntries=new ArrayList<>();
            if (!CollectionUtil.isEmpty(list)) {
                for (ItemData obj : list) {
                    ItemEntry entry = new ItemEntry();
                    entry.item = obj;
                    entry.sourceKey = source.getKey();
                    newEntries.add(entry);
                }

                // If the source now has no items, its rows are only removed.
                entries.addAll(nextPosition, newEntries);
            }

            if (getView() != null) {
                // The view always receives the full merged list, not just the changed block.
                getView().onDataLoaded(collectItems(entries));
            }
        }
    }

    /**
     * 清空列表数据，并重新加载
     */
    public void reload() {
        refreshSources();

        if (!CollectionUtil.isEmpty(dataSources)) {
            loadAll();
        } else {
            // With no sources there is nothing to wait for, so the list is emptied and success is
            // reported at once with null extras.
            entries.clear();
            updateState();

            if (getView() != null) {
                getView().onDataLoaded(collectItems(entries));
                getView().onLoadedWithExtras(true, null);
            }
        }
    }

    private void loadAll() {
        // One slot is expected per source, and the loop leaves lastDs holding the final source.
        final BatchTracker<DataSource> tracker = new BatchTracker();
        tracker.setExpectedCount(dataSources.size());

        DataSource     lastDs;
        Iterator<DataSource> iter=dataSources.iterator();
        for (lastDs = null; iter.hasNext(); ) {
            lastDs = iter.next();
            tracker.add(lastDs);
        }

        final DataSource saveLastDs = lastDs;
        // A single-element array lets the anonymous callbacks store the last source's extras; it
        // ends up holding whatever Bundle that source reported, whether it succeeded or failed.
        final Bundle[] lastBundle={null};
        tracker.setCallback(new BatchTracker.Callback() {
            @Override
            public void onAllDone() {
                List<DataSource> successes=tracker.getSucceeded();
                List<DataSource> fails=tracker.getFailed();
                // Sources still pending when the batch ends are logged as timed out.
                List<DataSource> timeouts=tracker.getPending();
                Logger.debug("CommonListController", "onRequestsFinish() successCount = " + successes.size() + ", failCount = " + fails.size() + ", timeoutCount = " + timeouts.size());

                rebuildEntries();
                updateState();

                if (getView() != null) {
                    List<ItemData> list=collectItems(entries);
                    getView().onDataLoaded(list);
                    // With a single source, success also requires that source to have succeeded;
                    // with several, a non-empty filtered list is enough.
                    if (dataSources.size() == 1) {
                        getView().onLoadedWithExtras(successes.size() == 1 && !CollectionUtil.isEmpty(list), lastBundle[0]);
                    } else {
                        getView().onLoadedWithExtras(!CollectionUtil.isEmpty(list), lastBundle[0]);
                    }
                }
            }
        }
        );

        // The timeout is scheduled before any load starts.
        tracker.scheduleTimeout();

        for (DataSource src : dataSources) {
            src.load(true, new RequestCallback() {
                @Override
                public void onSuccess(DataSource object, Bundle params) {
                    // Identity comparison, so only the exact last instance sets the extras.
                    if (object == saveLastDs) {
                        lastBundle[0] = params;
                    }
                    tracker.markSucceeded(object);
                }

                @Override
                public void onFailure(DataSource object, Bundle params) {
                    if (object == saveLastDs) {
                        lastBundle[0] = params;
                    }
                    tracker.markFailed(object);
                }
            });
        }
    }

    public Listener getView() {
        return view;
    }

    /**
     * One row of the merged list paired with the key of the source that produced it.
     */
    private static class ItemEntry {
        String      sourceKey;
        ItemData    item;
    }

}

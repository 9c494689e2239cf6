/*
 * Supplies the home page's banner row as a single ItemData of type 0 that holds the banner list.
 * getItems serves it from memory, or on first use from the persistent cache. load fetches banners,
 * stores a non-empty result in that cache, replaces the in-memory item, then notifies the
 * callback. An empty successful reply clears both the item and the cache entry.
 */
package com.iflytek.uvoice.biz.home.datasource;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.biz.home.cache.BannerCache;
import com.iflytek.uvoice.common.datasource.callback.RequestCallback;
import com.iflytek.uvoice.common.datasource.source.DataSource;
import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.uvoice.common.recyclerview.ItemData;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.util.CollectionUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 首页banner数据源
 * 功能：为了实现首页的banner展示，缓存banner请求结果。
 */
public class BannerDataSource extends DataSource {
    /**
     * Prefixed with the package name and shared by getItems and load. Changing it orphans banners
     * that were already stored. It is built when the class loads, so UVoiceApplication.getInstance() must
     * already be usable by then.
     */
    private static final String cacheKey = UVoiceApplication.getInstance().getPackageName() + ".HOME_INDEX_BANNER";
    /**
     * Built lazily by getItems or replaced by load. null means there are no banners to show.
     */
    private ItemData bannerItem;

    @Override
    public String getKey() {
        return "BannerDataSource";
    }

    @Override
    public List<ItemData> getItems() {
        if (bannerItem == null) {
            BannerCache cache = (BannerCache) CacheManager.getCacheTyped(cacheKey, BannerCache.class);
            if (cache != null) {
                bannerItem = new ItemData();
                bannerItem.setType(0);
                bannerItem.setData(cache.banners);
            }
        }
        // Returns null rather than an empty list when there is nothing to show.
        return bannerItem == null ? null : Arrays.asList(bannerItem);
    }

    @Override
    public void load(final boolean fromCache, final RequestCallback callback) {
        Logger.debug("BannerDataSource", "fetchData()");
        new BannersRequest("APP首页", new RequestListener() {
            @Override
            public void onResponse(Response response, int errorCode) {
                Logger.debug("BannerDataSource", "onRequestResponse: 顶部banner:" + ((Banners_qryResult)response).banners);
                // Only errorCode 0 is handled as a reply. Any other code reports failure and
                // leaves the current item and cache untouched.
                if (errorCode == 0) {
                    Banners_qryResult result = (Banners_qryResult) response;
                    // A non-empty list is cached before the in-memory item is rebuilt, so both
                    // hold the same banners.
                    if (!CollectionUtil.isEmpty(result.banners)) {
                        BannerCache cache = new BannerCache();
                        cache.banners = result.banners;
                        CacheManager.putCache(cacheKey, cache, true);
                        bannerItem = new ItemData();
                        bannerItem.setType(0);
                        bannerItem.setData(cache.banners);
                    } else {
                        bannerItem = null;
                        CacheManager.removeCache(cacheKey);
                    }
                    // Success is reported for both branches, including after an empty list has
                    // cleared the item.
                    callback.onSuccess(BannerDataSource.this, null);
                } else {
                    callback.onFailure(BannerDataSource.this, null);
                }
            }
        }).start(UVoiceApplication.getInstance());
    }
}

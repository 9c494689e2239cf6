/*
 * Supplies the home page's tag row as one ItemData of type 3 that holds the tag list. getItems
 * fills it from the persistent cache the first time it is called. load requests tags, and on a
 * non-empty successful reply replaces the item and caches the whole result. An empty successful
 * reply clears the item and the cache entry but still reports success; a non-zero errorCode or a
 * failed result reports failure and keeps the current data.
 */
package com.iflytek.uvoice.biz.home.datasource;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.common.datasource.callback.RequestCallback;
import com.iflytek.uvoice.common.datasource.source.DataSource;
import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.uvoice.common.recyclerview.ItemData;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.TagsRequest;
import com.iflytek.uvoice.http.result.TagsRequestResult;

import java.util.Arrays;
import java.util.List;

/**
 * 首页标签数据源
 * 功能：为了实现首页的 标签展示，缓存标签请求结果。
 */
public class TagDataSource extends DataSource {
    /**
     * Built when the class loads, so the application instance must already exist by then.
     */
    private static final String cacheKey = UVoiceApplication.getInstance().getPackageName() + ".HOME_INDEX_TAG";
    /**
     * Once built it stays set, so later getItems calls skip the cache until load replaces or
     * clears it.
     */
    private ItemData tagItem;
    @Override
    public String getKey() {
        return "TagDataSource";
    }

    @Override
    public List<ItemData> getItems() {
        if (tagItem == null) {
            TagsRequestResult cache = (TagsRequestResult) CacheManager.getCacheTyped(cacheKey, TagsRequestResult.class);
            if (cache != null) {
                tagItem = new ItemData();
                tagItem.setType(3);
                tagItem.setData(cache.tags);
            }
        }
        // Returns null, not an empty list, when no tags are held.
        return tagItem == null ? null : Arrays.asList(tagItem);
    }

    @Override
    public void load(boolean fromCache, final RequestCallback callback) {
        Logger.debug("TagDataSource", "fetchData()");
        new TagsRequest(3, new RequestListener() {
            @Override
            public void onResponse(Response response, int errorCode) {
                Logger.debug("TagDataSource", "onRequestResponse() response = " + response
                        + ", errorCode = " + errorCode);
                if (errorCode == 0) {
                    TagsRequestResult result = (TagsRequestResult) response;
                    if (result.requestSuccess()) {
                        if (result.size() > 0) {
                            tagItem = new ItemData();
                            tagItem.setType(3);
                            tagItem.setData(result.tags);
                            // The whole TagsRequestResult is cached, matching the type getItems
                            // reads back.
                            CacheManager.putCache(cacheKey, result, true);
                            callback.onSuccess(TagDataSource.this, null);
                        } else {
                            tagItem = null;
                            CacheManager.removeCache(cacheKey);
                            // Success is reported even though the item is now null.
                            callback.onSuccess(TagDataSource.this, null);
                        }
                    } else {
                        callback.onFailure(TagDataSource.this, null);
                    }
                } else {
                    callback.onFailure(TagDataSource.this, null);
                }
            }
        }).start(UVoiceApplication.getInstance());
    }
}

/*
 * Supplies the home page's speaker row as one ItemData of type 1 whose data is at most six
 * Speakers. getItems builds it lazily from the persistent cache, and load refreshes it from a
 * speaker request. The full result is cached, but only a trimmed copy is kept in the item. An
 * empty successful reply clears both the item and the cache entry and then reports failure.
 */
package com.iflytek.uvoice.biz.home.datasource;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.common.datasource.callback.RequestCallback;
import com.iflytek.uvoice.common.datasource.source.DataSource;
import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.uvoice.common.recyclerview.ItemData;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页主播数据源
 * 功能：为了实现首页的 主播展示，缓存主播请求结果。
 */
public class SpeakerDataSource extends DataSource {
    /**
     * Package-prefixed key shared by getItems and load. It is built when the class loads, so the
     * application instance must already exist by then.
     */
    private static final String cacheKey = UVoiceApplication.getInstance().getPackageName() + ".HOME_INDEX_SPEAKER";
    /**
     * null until getItems finds a cached result or load succeeds. Cleared again when the reply is
     * empty.
     */
    private ItemData speakerItem;
    @Override
    public String getKey() {
        return "SpeakerDataSource";
    }

    /**
     * Caps the list at six. A null or empty list gives null, six or fewer returns the same list,
     * and more gives a new list. For example, 20 speakers gives a new list with indices 0 to 5
     * copied, so the item does not keep a view onto the larger list.
     */
    private List<Speaker> limitSpeakers(List<Speaker> speakers) {
        List<Speaker> result = speakers;
        if (CollectionUtil.isEmpty(speakers)) {
            result = null;
        } else if (speakers.size() > 6) {
            result = new ArrayList<>(speakers.subList(0, 6));
        }
        return result;
    }

    @Override
    public List<ItemData> getItems() {
        if (speakerItem == null) {
            SpeakersQryByCategResult cache = (SpeakersQryByCategResult) CacheManager.getCacheTyped(cacheKey, SpeakersQryByCategResult.class);
            if (cache != null) {
                speakerItem = new ItemData();
                speakerItem.setType(1);
                // The cache holds the untrimmed result, so the six-item cap is applied again on
                // each read.
                speakerItem.setData(limitSpeakers(cache.speakers));
            }
        }
        // Returns null, not an empty list, when nothing is cached or loaded.
        return speakerItem == null ? null : Arrays.asList(speakerItem);
    }

    @Override
    public void load(boolean fromCache, final RequestCallback callback) {
        Logger.debug("SpeakerDataSource", "fetchData()");
        new SpeakersQryByCategRequest(0, 20,
                new RequestListener() {
                    @Override
                    public void onResponse(Response response, int errorCode) {
                        Logger.debug("SpeakerDataSource", "onRequestResponse() response = " + response
                                + ", errorCode = " + errorCode);
                        if (errorCode == 0) {
                            SpeakersQryByCategResult result = (SpeakersQryByCategResult) response;
                            if (result.requestSuccess()) {
                                if (result.size() > 0) {
                                    speakerItem = new ItemData();
                                    speakerItem.setType(1);
                                    speakerItem.setData(limitSpeakers(result.speakers));
                                    // The untrimmed result is cached; trimming happens only when
                                    // the item is built.
                                    CacheManager.putCache(cacheKey, result, true);
                                    callback.onSuccess(SpeakerDataSource.this, null);
                                } else {
                                    speakerItem = null;
                                    CacheManager.removeCache(cacheKey);
                                    // Reports failure after clearing, whereas TagDataSource
                                    // reports success in the same empty case.
                                    callback.onFailure(SpeakerDataSource.this, null);
                                }
                            } else {
                                // A result that fails requestSuccess, like a non-zero errorCode,
                                // keeps the current item and cache.
                                callback.onFailure(SpeakerDataSource.this, null);
                            }
                        } else {
                            callback.onFailure(SpeakerDataSource.this, null);
                        }
                    }
        }, "中文主播", 1, 1, 0, 1, 0)
                .start(UVoiceApplication.getInstance());
    }
}

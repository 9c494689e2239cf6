/*
 * Fetches speakers for one category and passes each result to a callback. On success it first
 * caches the virtual-anchor list for category 1 or the real-anchor list for category 2. Only the
 * latest request counts: loadSpeakers cancels the previous one, and onResponse drops any response
 * whose request is not the current one.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

public class SpeakerListLoader implements RequestListener {

    private int category;
    private SpeakersQryByCategRequest request;
    private SpeakerListCallback listener;

    public SpeakerListLoader(SpeakerListCallback listener) {
        this.listener = listener;
    }

    public void loadSpeakers(Context ctx, int categoryId) {
        // Cancelling first stops a late reply for the previous category from being cached under
        // the newly stored category.
        cancel();
        category = categoryId;
        // The fourth-from-last argument is 1 only for category 1; for example, categoryId 2 passes
        // 0.
        request = new SpeakersQryByCategRequest(0, 20, this, null, categoryId, 1, 0,
                categoryId == 1 ? 1 : 0, categoryId);
        request.start(ctx);
    }

    public void cancel() {
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
    }

    @Override
    public void onResponse(Response response, int state) {
        if (response == null || response.getHttpRequest() != request) {
            return;
        }
        SpeakersQryByCategResult ret = (SpeakersQryByCategResult) response;
        // The callback still runs when a request fails, with the raw state, so callers must check
        // it themselves; only state 0 with a successful result is cached.
        if (state == 0 && ret.requestSuccess()) {
            if (1 == category) {
                CacheManager.saveVirtualAnchorList(ret);
            } else if (2 == category) {
                CacheManager.saveRealAnchorList(ret);
            }
        }
        if (listener != null) {
            listener.onResult(ret, state);
        }
    }

    public interface SpeakerListCallback {
        void onResult(SpeakersQryByCategResult ret, int state);
    }
}

/*
 * Anchor tab for query mode 1: the base class drives loading, and this subclass only supplies the
 * mode, the cached list and a VirtualAnchorAdapter.
 */
package com.iflytek.uvoice.res;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;

import java.util.ArrayList;

/**
 * 虚拟主播页签：一个分类下的虚拟主播，带试听按钮
 */
public class VirtualAnchorTabFragment extends BaseAnchorTabFragment {

    @Override
    public SpeakersQryByCategResult getCachedResult() {
        // The cache is keyed by query mode and tag name; without a tag the name key is null.
        return CacheManager.getAnchorList(getQueryMode(), tag != null ? tag.getTagName() : null);
    }

    @Override
    public int getQueryMode() {
        return 1;
    }

    @Override
    public VirtualAnchorAdapter createAdapter(ArrayList<Speaker> list) {
        return new VirtualAnchorAdapter(context, list, this, true);
    }
}

/*
 * Creates holders for Works rows: create delegates to createWorksHolder, which builds a
 * SimpleAudioViewHolder from the layout id and the two click listeners given at construction, so
 * every holder from one factory shares them.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.common.ItemHolder;
import com.iflytek.uvoice.common.ViewHolderCreator2;

class WorksHolderFactory implements ViewHolderCreator2 {
    private final int itemLayoutId;
    private View.OnClickListener primaryClickListener, secondaryClickListener;

    @Override
    public Object create(ViewGroup parent) {
        return createWorksHolder(parent);
    }

    WorksHolderFactory(
            View.OnClickListener primaryClickListener,
            View.OnClickListener secondaryClickListener,
            int itemLayoutId) {
        this.primaryClickListener = primaryClickListener;
        this.secondaryClickListener = secondaryClickListener;
        this.itemLayoutId = itemLayoutId;
    }

    public ItemHolder<Works> createWorksHolder(ViewGroup parent) {
        // Each call makes a fresh holder; nothing is cached or reused here.
        return new SimpleAudioViewHolder(parent, primaryClickListener, secondaryClickListener, itemLayoutId);
    }
}

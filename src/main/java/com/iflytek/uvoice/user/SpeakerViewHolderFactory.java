/*
 * Creates VipAnchorViewHolder instances for Speaker rows in a recycler list, handing each one the
 * click listener given at construction, so every row shares that one listener.
 */
package com.iflytek.uvoice.user;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;

public class SpeakerViewHolderFactory implements ViewHolderFactory {

    private View.OnClickListener clickListener;

    @Override
    public Object create(ViewGroup parent) {
        return newSpeakerViewHolder(parent);
    }

    public SpeakerViewHolderFactory(View.OnClickListener l) {
        clickListener = l;
    }

    public CommonRecyclerViewHolder<Speaker> newSpeakerViewHolder(ViewGroup parent) {
        return new VipAnchorViewHolder(parent, clickListener);
    }

}

/*
 * Creates one CategoryItemViewHolder per call for the horizontal topic list, passing the stored
 * click listener so every card's whole item view reports taps to the same handler.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Banner;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;

class CategoryItemHolderFactory implements ViewHolderFactory {

    private View.OnClickListener clickListener;

    CategoryItemHolderFactory(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public CommonRecyclerViewHolder<Banner> create(ViewGroup parent) {
        return new CategoryItemViewHolder(parent, clickListener);
    }
}

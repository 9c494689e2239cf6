/*
 * Creates category-row holders and gives each the single click listener it was built with; that
 * listener ends up on the item view of every topic card in the row.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;

class CategoryHolderFactory implements ViewHolderFactory {

    private View.OnClickListener clickListener;

    CategoryHolderFactory(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public CommonRecyclerViewHolder<CategoryData> create(ViewGroup parent) {
        return new CategoryViewHolder(parent, clickListener);
    }
}

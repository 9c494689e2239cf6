/*
 * Creates tag item view holders for the scene list, giving each one the same click listener so one
 * handler receives taps on every tag.
 */
package com.iflytek.uvoice.res.scene.real;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;

public class CreateSceneRealItemFactory implements ViewHolderFactory<Tag> {

    private View.OnClickListener clickListener;

    public CreateSceneRealItemFactory(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public CommonRecyclerViewHolder<Tag> create(ViewGroup parent) {
        return new CreateSceneRealItemViewHolder(parent, clickListener);
    }
}

/*
 * Builds the banner row's view holder for a RecyclerView list, handing one shared click listener
 * to every holder it creates, so taps on any banner page reach the same handler.
 */
package com.iflytek.uvoice.res.scene.banner;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;

/**
 * ClassName:CreateSceneBannerModelFactory
 * Function:banner factory
 */
public class CreateSceneBannerModelFactory implements ViewHolderFactory<BannerData> {

    private final View.OnClickListener clickListener;

    public CreateSceneBannerModelFactory(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public CommonRecyclerViewHolder<BannerData> create(ViewGroup parent) {
        return new CreateSceneBannerModelViewHolder(parent, clickListener);
    }
}

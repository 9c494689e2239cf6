/*
 * Creates banner-row holders for the home list. The banner, man and robot click listeners given to
 * the constructor are stored and passed into every BannerViewHolder it makes, so all banner rows
 * share one set of handlers.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;
import com.iflytek.uvoice.res.scene.banner.BannerData;

class BannerHolderFactory implements ViewHolderFactory {

    private final View.OnClickListener bannerClickListener;
    private final View.OnClickListener manClickListener;
    private final View.OnClickListener robotClickListener;

    BannerHolderFactory(View.OnClickListener bannerClickListener, View.OnClickListener manClickListener, View.OnClickListener robotClickListener) {
        this.bannerClickListener = bannerClickListener;
        this.manClickListener = manClickListener;
        this.robotClickListener = robotClickListener;
    }

    @Override
    public CommonRecyclerViewHolder<BannerData> create(ViewGroup parent) {
        // Argument order matters here: banner listener first, then man, then robot, matching the
        // BannerViewHolder constructor.
        return new BannerViewHolder(parent, bannerClickListener, manClickListener, robotClickListener);
    }
}

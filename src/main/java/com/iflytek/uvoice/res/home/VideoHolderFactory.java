/*
 * Creates video-row holders. Each VideoViewHolder it makes gets the template click listener for
 * grid cells and the more click listener for the row's more button.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;

class VideoHolderFactory implements ViewHolderFactory {

    private final View.OnClickListener templateClickListener;
    private final View.OnClickListener moreClickListener;

    VideoHolderFactory(View.OnClickListener templateClickListener, View.OnClickListener moreClickListener) {
        this.templateClickListener = templateClickListener;
        this.moreClickListener = moreClickListener;
    }

    @Override
    public CommonRecyclerViewHolder<VideoData> create(ViewGroup parent) {
        // Argument order: template listener first, then more listener, matching the
        // VideoViewHolder constructor.
        return new VideoViewHolder(parent, templateClickListener, moreClickListener);
    }
}

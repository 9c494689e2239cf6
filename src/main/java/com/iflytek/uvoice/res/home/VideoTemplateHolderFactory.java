/*
 * Builds list item holders for video templates: create delegates to createVideoHolder, which
 * inflates a VideoTemplateViewHolder and hands it the one click listener given to the constructor,
 * so every holder shares that listener.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.common.ItemHolder;
import com.iflytek.uvoice.common.ViewHolderCreator2;

class VideoTemplateHolderFactory implements ViewHolderCreator2 {
    private final View.OnClickListener clickListener;

    @Override
    public Object create(ViewGroup parent) {
        return createVideoHolder(parent);
    }

    VideoTemplateHolderFactory(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ItemHolder<VideoTemplate> createVideoHolder(ViewGroup parent) {
        return new VideoTemplateViewHolder(parent, clickListener);
    }
}

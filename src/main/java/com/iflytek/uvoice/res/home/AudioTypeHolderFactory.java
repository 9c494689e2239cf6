/*
 * Builds the audio-type row holder for the home list, passing the two click listeners it was given
 * to each new AudioTypeViewHolder, so every row it creates shares the same pair.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.ViewHolderFactory;

class AudioTypeHolderFactory implements ViewHolderFactory {

    private View.OnClickListener firstClickListener;
    private View.OnClickListener secondClickListener;

    AudioTypeHolderFactory(View.OnClickListener firstClickListener, View.OnClickListener secondClickListener ) {
        this.firstClickListener = firstClickListener;
        this.secondClickListener = secondClickListener;
    }

    @Override
    public CommonRecyclerViewHolder<AudioTypeData> create(ViewGroup parent) {
        // Each call makes a fresh holder, and the listeners pass through unchanged, so nulls given
        // to the constructor reach the holder as nulls.
        return new AudioTypeViewHolder(parent, firstClickListener, secondClickListener);
    }
}

/*
 * Fixes the sample list's "tag" argument to an empty Tag, so the list is not narrowed to any tag.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;

import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.biz.home.ui.fragment.SampleListFragment;

/**
 * 音频案例页签：不限标签的案例作品列表
 */
public class AudioTabFragment extends SampleListFragment {

    public AudioTabFragment() {
        Bundle args = new Bundle();
        // A fresh Tag is stored under "tag" in the constructor, so the argument is already
        // attached when the fragment is added.
        args.putSerializable("tag", new Tag());
        setArguments(args);
    }
}

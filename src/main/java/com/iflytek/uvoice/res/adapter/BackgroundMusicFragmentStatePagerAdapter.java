/*
 * Pager adapter with one BgMusicFragment per tag. Each fragment is created with its tag, its page
 * position and the fromType given to the constructor.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.create.BgMusicFragment;

import java.util.ArrayList;

/**
 * 背景音分类页，每个标签一页
 */
public class BackgroundMusicFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<Tag> tags;
    private final int fromType;

    public BackgroundMusicFragmentStatePagerAdapter(FragmentManager fm, Context context, ArrayList<Tag> tags, int fromType) {
        super(fm);
        this.tags = tags;
        this.fromType = fromType;
    }

    @Override
    public Fragment getItem(int position) {
        return BgMusicFragment.newInstance(tags.get(position), position, fromType);
    }

    @Override
    public int getCount() {
        // A null tag list yields zero pages.
        return tags != null ? tags.size() : 0;
    }
}

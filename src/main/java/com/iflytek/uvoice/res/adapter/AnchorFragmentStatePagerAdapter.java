/*
 * Pager adapter that builds one anchor tab fragment per tag. It picks RealAnchorTabFragment when
 * type is 2 and VirtualAnchorTabFragment otherwise, and passes the tag in as the serializable
 * "tag" argument.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.res.BaseAnchorTabFragment;
import com.iflytek.uvoice.res.RealAnchorTabFragment;
import com.iflytek.uvoice.res.VirtualAnchorTabFragment;

import java.util.ArrayList;

/**
 * 主播分类页，每个标签一页；type 2 为真人主播，其余为虚拟主播
 */
public class AnchorFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<Tag> tags;
    private final int type;

    public AnchorFragmentStatePagerAdapter(FragmentManager fm, Context context, ArrayList<Tag> tags, int type) {
        super(fm);
        this.tags = tags;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; the adapter keeps no fragment references of its own.
        BaseAnchorTabFragment fragment = type == 2 ? new RealAnchorTabFragment() : new VirtualAnchorTabFragment();
        Bundle args = new Bundle();
        args.putSerializable("tag", tags.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null tag list yields zero pages.
        return tags != null ? tags.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tab titles are the tag names, in list order.
        return tags.get(position).getTagName();
    }
}

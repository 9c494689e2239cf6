/*
 * Pager adapter that passes the fragments and tag prefix to its parent unchanged. It adds page
 * titles taken from the tag at the same index.
 */
package com.iflytek.commonactivity;

import android.support.v4.app.FragmentManager;

import com.iflytek.domain.bean.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * 每页对应一个分类标签，页标题取标签名
 */
public class TagMyFragmentPagerAdapter extends MyFragmentPagerAdapter {
    private final List<Tag> tags;

    public TagMyFragmentPagerAdapter(FragmentManager fragmentManager, ArrayList<BaseFragment> fragments, String tagPrefix, List<Tag> tags) {
        super(fragmentManager, fragments, tagPrefix);
        this.tags = tags;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null when the list is missing or shorter than the page index, so that page has no title.
        return tags != null && position < tags.size() ? tags.get(position).getTagName() : null;
    }
}

/*
 * Supplies one SampleListFragment3 page per Tag to a ViewPager, passing each tag in the fragment's
 * arguments under the key "tag". It reports whichever page the pager makes primary to an optional
 * listener. A null tag list gives zero pages.
 */
package com.iflytek.uvoice.biz.home.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.biz.home.ui.fragment.SampleListFragment3;

import java.util.List;

/**
 * 首页频道展示适配器
 */
public class HomeChannelAdapter extends FragmentStatePagerAdapter {

    private List<Tag> tags;
    private PrimaryFragmentListener listener;
    private Fragment currentFragment;

    public HomeChannelAdapter(FragmentManager fm, List<Tag> tags) {
        super(fm);
        this.tags = tags;
    }

    /**
     * Builds a new fragment on every call. The position must lie within tags.
     */
    @Override
    public Fragment getItem(int position) {
        SampleListFragment3 fragment = new SampleListFragment3();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag", tags.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    /**
     * Returning POSITION_NONE makes the pager drop and rebuild every page after
     * notifyDataSetChanged, so the pages always match the current contents of tags.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The pager can call this several times for the same page, so the listener may receive the
     * same fragment more than once. currentFragment always holds the latest one.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof Fragment) {
            currentFragment = (Fragment) object;
            if (listener != null) {
                listener.onPrimaryFragmentChanged(currentFragment);
            }
        }
    }

    public void setListener(PrimaryFragmentListener listener) {
        this.listener = listener;
    }

    public interface PrimaryFragmentListener {
        void onPrimaryFragmentChanged(Fragment f);
    }
}

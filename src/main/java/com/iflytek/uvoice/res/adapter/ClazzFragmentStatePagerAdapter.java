/*
 * Pager adapter that creates each page from a Fragment class by name through Fragment.instantiate.
 * Every listed class therefore needs a public no-argument constructor, and no page gets any
 * arguments.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 按Fragment类创建页面，列表顺序即页面顺序
 */
public class ClazzFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final List<Class<? extends Fragment>> fragmentClasses;

    public ClazzFragmentStatePagerAdapter(FragmentManager fm, Context context, List<Class<? extends Fragment>> fragmentClasses) {
        super(fm);
        this.context = context;
        this.fragmentClasses = fragmentClasses;
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(context, fragmentClasses.get(position).getName());
    }

    @Override
    public int getCount() {
        // A null class list yields zero pages.
        return fragmentClasses != null ? fragmentClasses.size() : 0;
    }
}

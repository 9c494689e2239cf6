/*
 * Pages a fixed list of BaseFragment in a pager, keeping each page's fragment in the
 * FragmentManager under a tag built from tagPrefix and its position. instantiateItem and
 * destroyItem queue attach, add and detach steps in one shared transaction, which finishUpdate
 * commits and executes, so a page detached earlier is reattached rather than added again.
 * setPrimaryItem tracks curFragment and moves menu visibility and the user-visible hint to the
 * current page. The constructor first removes fragments already registered under these tags, so
 * the adapter starts from its own list.
 */
package com.iflytek.commonactivity;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends PagerAdapter {
    private FragmentTransaction curTransaction = null;
    private Fragment curFragment = null;
    ArrayList<BaseFragment> fragments;
    private final FragmentManager fragmentManager;
    String tagPrefix;

    public MyFragmentPagerAdapter(FragmentManager fragmentManager, ArrayList<BaseFragment> fragments, String tagPrefix) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.tagPrefix = tagPrefix;

        // Fragments under these tags can remain in the manager, for example after the activity is
        // recreated. Removing them makes instantiateItem add the list's own instances.
        for (int i = 0;i<this.fragments.size();i++){
            Fragment f = fragmentManager.findFragmentByTag(makeFragmentTag(getItemId(i)));
            if (f !=null){
                if (this.curTransaction == null) {
                    curTransaction = this.fragmentManager.beginTransaction();
                }
                this.curTransaction.remove(f);
            }

        }

        if (this.curTransaction != null) {
            // commitAllowingStateLoss does not throw when state was already saved, and
            // executePendingTransactions applies the removals now, so later tag lookups no longer
            // find the old fragments.
            this.curTransaction.commitAllowingStateLoss();
            this.curTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }

    }


    @Override
    public void startUpdate(ViewGroup container) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }

        // The item id equals the position, so page 2 with tagPrefix "main" gets the tag
        // android:switcher:main:2. The prefix keeps two adapters that share one manager apart.
        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentTag(itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            // A fragment found by tag was detached by destroyItem, and attaching it restores its
            // view instead of adding it a second time.
            curTransaction.attach(fragment);
        } else {
            fragment = getFragment(position);
            // The fragment is added into the pager's own view, so the container needs an id.
            curTransaction.add(container.getId(), fragment,
                    makeFragmentTag(itemId));
        }
        // Pages other than the current one start with menu and hint switched off, and
        // setPrimaryItem switches them on for whichever page becomes current.
        if (fragment != this.curFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment and its tag in the manager and only tears down its view.
        this.curTransaction.detach((Fragment)object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != this.curFragment) {
            if (this.curFragment != null) {
                this.curFragment.setMenuVisibility(false);
                this.curFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            this.curFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.curTransaction != null) {
            this.curTransaction.commitAllowingStateLoss();
            this.curTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches when its fragment's view is the view the pager holds.
        return ((Fragment)object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No paging state is saved, and restoreState ignores whatever it is given.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }


    public long getItemId(int position) {
        return position;
    }
    private String makeFragmentTag(long id) {
        return "android:switcher:" + tagPrefix + ":" + id;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    public Fragment getFragment(int position){
        return fragments == null ? null : fragments.get(position);
    }
}

/*
 * Routes PagerAdapter's ViewGroup-based page callbacks to View-based overloads by casting the
 * container, so a subclass can implement either form. instantiateItem and destroyItem throw
 * UnsupportedOperationException unless a subclass overrides one of their forms, while the other
 * update hooks do nothing by default. getCount and isViewFromObject stay abstract for the
 * subclass.
 */
package com.iflytek.controlview;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter extends PagerAdapter {

    public void startUpdate(ViewGroup container) {
        // Each ViewGroup overload only casts and delegates, so overriding the View overload is
        // enough to handle both.
        startUpdate((View) container);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, object);
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    public void startUpdate(View container) {
    }

    /**
     * Subclasses must override this or the ViewGroup form, otherwise the pager fails when it
     * creates its first page.
     */
    public Object instantiateItem(View container, int position) {
        throw new UnsupportedOperationException(
                "Required method instantiateItem was not overridden");
    }

    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException(
                "Required method destroyItem was not overridden");
    }

    public void setPrimaryItem(View container, int position, Object object) {
    }

    public void finishUpdate(View container) {
    }

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public int getItemPosition(Object object) {
        // -1 is PagerAdapter.POSITION_UNCHANGED, so a data-set change never moves or removes
        // existing pages.
        return -1;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    public float getPageWidth(int position) {
        // Every page fills the full width of the pager.
        return 1.f;
    }
}

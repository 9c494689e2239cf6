/*
 * Supplies the two fixed pages of the audio pager. Page 0 lists data.manWorks and page 1 lists
 * data.robotWorks, each in a LinearLayoutForListView bound through a MultiTypeListAdapter with one
 * Works item type. Pages are inflated on demand, added to the container and returned as their own
 * key, then removed when the pager destroys them.
 */
package com.iflytek.uvoice.res.home;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.LinearLayoutForListView;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.common.MultiTypeListAdapter;
import com.iflytek.uvoice.common.TypedItemBinder;

import java.util.ArrayList;

class HomeAudioPagerAdapter extends PagerAdapter {

    private final AudioTypeData data;
    private final View.OnClickListener firstClickListener;
    private final View.OnClickListener secondClickListener;

    HomeAudioPagerAdapter(AudioTypeData data, View.OnClickListener firstClickListener, View.OnClickListener secondClickListener) {
        this.data = data;
        this.firstClickListener = firstClickListener;
        this.secondClickListener = secondClickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_home_audio_simple_pager, container, false);
        LinearLayoutForListView recyclerView = (LinearLayoutForListView) layout.findViewById(R.id.recyclerview);
        ArrayList<TypedItemBinder<Works>> list = new ArrayList<TypedItemBinder<Works>>();
        // Page 0 gets only the first listener, with null in the second slot; page 1 gets both. The
        // page index is also handed to the factory.
        if (position == 0) {
            list.add(new TypedItemBinder<Works>(Works.class, new WorksHolderFactory(firstClickListener, null, position)));
            recyclerView.setAdapter(new MultiTypeListAdapter<Works>(data.manWorks, list));
        } else {
            list.add(new TypedItemBinder<Works>(Works.class, new WorksHolderFactory(firstClickListener, secondClickListener, position)));
            recyclerView.setAdapter(new MultiTypeListAdapter<Works>(data.robotWorks, list));
        }
        // The view is added here and returned as the key, so isViewFromObject matches it by
        // identity and destroyItem removes that same view.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // There are always two pages, even when one list is empty; AudioTypeViewHolder hides the
        // whole pager only when both lists are empty.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }
}

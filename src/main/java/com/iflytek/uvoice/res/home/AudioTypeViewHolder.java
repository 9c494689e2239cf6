/*
 * Shows a two-page pager of works lists under a two-button radio group, and keeps the two in step
 * both ways: choosing a page checks the matching button, and checking a button switches the page.
 * Each bind replaces the pager adapter with a new HomeAudioPagerAdapter built from the
 * AudioTypeData, while keeping whichever page was showing. When both work lists are empty the
 * pager is hidden.
 */
package com.iflytek.uvoice.res.home;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.iflytek.addubbing.R;
import com.iflytek.uvoice.util.CollectionUtil;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;

class AudioTypeViewHolder extends CommonRecyclerViewHolder<AudioTypeData> {

    private final ViewPager viewPager;
    private final RadioGroup typeGroup;
    /**
     * Button ids in page order, so index 0 is the first page and index 1 the second.
     * onPageSelected indexes this array by page position, so it needs an entry for every page the
     * adapter reports.
     */
    private final int[] pageButtonIds = {R.id.man_simple, R.id.robot_simple};
    private final View.OnClickListener firstClickListener;
    private final View.OnClickListener secondClickListener;

    AudioTypeViewHolder(ViewGroup parent, View.OnClickListener firstClickListener, View.OnClickListener secondClickListener) {
        super(parent, R.layout.fragment_home_audio_simple);
        this.firstClickListener = firstClickListener;
        this.secondClickListener = secondClickListener;
        View layout = itemView.findViewById(R.id.audio_simple_layout);
        typeGroup = (RadioGroup) layout.findViewById(R.id.radio_group);
        // Field initializers run before the constructor body, even those written below it, so this
        // listener and pageChangeListener are already non-null here.
        typeGroup.setOnCheckedChangeListener(checkChangeListener);
        viewPager = (ViewPager) layout.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Checking the button fires checkChangeListener, which then asks for the page that is
            // already current.
            typeGroup.check(pageButtonIds[position]);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private final RadioGroup.OnCheckedChangeListener checkChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any other checked id selects the second page. This includes -1, which the group
            // reports when it is cleared.
            if (checkedId == R.id.man_simple) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(1);
            }
        }
    };

    @Override
    public void onBindItem(AudioTypeData data) {
        if (CollectionUtil.isEmpty(data.manWorks) && CollectionUtil.isEmpty(data.robotWorks)) {
            viewPager.setVisibility(View.GONE);
        } else {
            // The page is read before setAdapter because replacing an adapter resets the pager to
            // page 0. Restoring it without animation keeps, for example, page 1 in view across a
            // rebind.
            int keepCurrentItem = viewPager.getCurrentItem();
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new HomeAudioPagerAdapter(data, firstClickListener, secondClickListener));
            viewPager.setCurrentItem(keepCurrentItem, false);
        }
    }
}

/*
 * Hosts a two-page pager holding the audio and video tab fragments, with two text tabs styled to
 * mark the current page. A tab click only moves the pager. The pager's page-selected callback then
 * restyles the tabs, so the styling follows the pager whether the page changes by click or by
 * swipe. The adapter is built from the fragment class list once the activity exists, and the first
 * tab is styled at that point. Tab clicks and showing or hiding this fragment are reported through
 * SunflowerHelper event logging.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.res.adapter.ClazzFragmentStatePagerAdapter;

import java.util.ArrayList;

public class AVSampleTabFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private TextView[] tabViews = new TextView[2];
	private int currentTabIndex = -1;

	private ViewPager pager;// 页卡内容

	/**
	 * List order fixes page positions: 0 is audio and 1 is video, matching the indices in
	 * tabViews.
	 */
	private final ArrayList<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();

	public AVSampleTabFragment() {
		fragmentClasses.add(AudioTabFragment.class);
		fragmentClasses.add(VideoTabFragment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.av_tab_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Resetting to -1, which matches no tab, makes the next selectTab call style the tabs
		// again for a freshly created view.
		currentTabIndex = -1;
		tabViews[0] = (TextView) view.findViewById(R.id.tv_audiotab);
		tabViews[1] = (TextView) view.findViewById(R.id.tv_videotab);
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setOnClickListener(this);
		}
		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.addOnPageChangeListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		setupPager();
		// This only styles the tabs and does not move the pager. It assumes the pager starts on
		// page 0.
		selectTab(0);
	}

	private void setupPager() {
		ClazzFragmentStatePagerAdapter adapter = new ClazzFragmentStatePagerAdapter(
				getChildFragmentManager(), getContext(), fragmentClasses);
		pager.setAdapter(adapter);
	}

	private void selectTab(int tabIndex) {
		// Skips restyling when the index is already current. An index other than 0 or 1 only
		// updates currentTabIndex.
		if (currentTabIndex == tabIndex) {
			return;
		}
		currentTabIndex = tabIndex;
		if (tabIndex == 0) {
			tabViews[0].setTextColor(getResources().getColor(
					R.color.client_color));
			tabViews[0].setBackgroundResource(R.drawable.av_tab_bg_left_sel);
			tabViews[1].setTextColor(getResources().getColor(R.color.white));
			tabViews[1].setBackgroundResource(R.drawable.av_tab_bg_right_nor);
		} else if (tabIndex == 1) {
			tabViews[0].setTextColor(getResources().getColor(R.color.white));
			tabViews[0].setBackgroundResource(R.drawable.av_tab_bg_left_nor);
			tabViews[1].setTextColor(getResources().getColor(
					R.color.client_color));
			tabViews[1].setBackgroundResource(R.drawable.av_tab_bg_right_sel);
		}
	}

	// Click events
	@Override
	public void onClick(View v) {
		handleTabClick(v);
	}

	/**
	 * Finds the clicked tab by reference identity and returns true if it is one, false otherwise.
	 * Styling happens later, through onPageSelected.
	 */
	private boolean handleTabClick(View v) {
		for (int i = 0; i < tabViews.length; i++) {
			if (v == tabViews[i]) {
				pager.setCurrentItem(i);
				if (0 == i) {
					SunflowerHelper.logEvent(hostActivity, "0400001_01");
				} else {
					SunflowerHelper.logEvent(hostActivity, "0400002_01");
				}
				return true;
			}
		}

		return false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onLazyLoad() {
		onPageShow();
		SunflowerHelper.logEvent(hostActivity, "0400000_06");
	}

	@Override
	protected void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (visible) {
			onPageShow();
			SunflowerHelper.logEvent(hostActivity, "0400000_06");
		} else {
			onPageHide();
			SunflowerHelper.onPageEnd(hostActivity, "0400000_07", "0400000_06");
		}
	}
}

/*
 * Anchor tab panel that requests tags of type 1, caches them, builds one AnchorSelectFragment per
 * tag and resets the host activity's selection whenever the page changes. The base class drives
 * the flow: createRequest supplies the tag request, handleTagsResult receives its result, and
 * fetchTags reads tags back from the cache.
 */
package com.iflytek.uvoice.create;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Tag;
import com.iflytek.http.core.BaseHttpRequest;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.TagsRequest;
import com.iflytek.uvoice.http.result.TagsRequestResult;

import java.util.List;

/**
 * 更换主播面板：按虚拟主播标签分页，每页是一个主播列表
 */
public class VirtualAnchorSelectViewEntity extends CategoryTabViewEntity {
	/** 虚拟主播的标签类型 */
	private static final int TAG_TYPE = 1;

	private final VirtualAnchorSelectActivity selectActivity;

	public VirtualAnchorSelectViewEntity(VirtualAnchorSelectActivity activity, String content, Tag tag, Scene scene) {
		super(activity, tag, scene);
		this.selectActivity = activity;
	}

	@Override
	public BaseFragment createFragment(Bundle bundle) {
		return new AnchorSelectFragment();
	}

	@Override
	public void handleTagsResult(TagsRequestResult result) {
		// A non-empty result is cached and replaces the tags, then pages are loaded from the first
		// one, the view scrolls to the selected tag and the error view is hidden; an empty result
		// shows the error view instead.
		if (result.size() > 0) {
			CacheManager.saveAnchorTabs(String.valueOf(TAG_TYPE), result);
			tags = result.tags;
			loadFragments(0);
			scrollToSelectedTag();
			onTabsReady();
		} else {
			showErrorView(true, false);
		}
	}

	@Override
	public List<Tag> fetchTags() {
		TagsRequestResult cache = (TagsRequestResult) CacheManager.getCacheTyped(
				String.format("anchor_tabs_%s", TAG_TYPE), TagsRequestResult.class);
		return cache != null ? cache.tags : null;
	}

	@Override
	public void onTabsReady() {
		showErrorView(false, false);
	}

	@Override
	public BaseHttpRequest createRequest() {
		return new TagsRequest(TAG_TYPE, this);
	}

	@Override
	public void onPageSelected(int i) {
		super.onPageSelected(i);
		// Each page change calls back into the host activity to reset its selection.
		selectActivity.resetSelection();
	}

	@Override
	public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public CharSequence getTitle() {
		return null;
	}
}

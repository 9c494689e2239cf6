/*
 * Holds a page of video templates together with a total count. It supports appending pages and
 * comparing the loaded count against the total.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

public class VideoTemplateListResult extends BaseResponse {

	public ArrayList<VideoTemplate> templates;
	/**
	 * Although named for works, this is compared against the template count in hasMore.
	 */
	public int total_works_count;
	
	//Note: 自定义属性
	public int mCurIndex;

	public boolean hasMore() {
		return templateSize() < total_works_count;
	}

	public int templateSize() {
		return templates != null ? templates.size() : 0;
	}

	public boolean isEmpty() {
		return templateSize() <= 0;
	}

	public void addWorksList(ArrayList<VideoTemplate> works) {
		if (templates == null) {
			templates = new ArrayList<VideoTemplate>();
		}
		// Appends to the existing list, creating it first when it is still null.
		templates.addAll(works);
	}

}

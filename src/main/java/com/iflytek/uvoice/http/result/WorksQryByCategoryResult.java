/*
 * Holds a category's works together with total_works_count. Paging works by appending lists and
 * comparing the loaded count against the total.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

public class WorksQryByCategoryResult extends BaseResponse {

	/**
	 * Starts empty, so the counters work before any data arrives.
	 */
	public ArrayList<Works> works = new ArrayList<>();
	public int total_works_count;

	// Note: 自定义属性
	@JSONField(deserialize = false)
	public int mCurIndex;

	public boolean hasMore() {
		return worksSize() < total_works_count;
	}

	public int worksSize() {
		return works != null ? works.size() : 0;
	}

	public boolean isEmpty() {
		return worksSize() <= 0;
	}

	/**
	 * The parameter shadows the field, so the field is reached through this.
	 */
	public void addWorksList(ArrayList<Works> works) {
		if (this.works == null) {
			this.works = new ArrayList<>();
		}
		this.works.addAll(works);
	}

}

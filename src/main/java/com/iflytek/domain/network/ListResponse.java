/*
 * Base response with paging counters; merge copies them from a later page, so a list kept across
 * pages reports the newest page's numbers.
 */
package com.iflytek.domain.network;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 分页结果：服务器返回的页码信息
 */
public class ListResponse extends BaseResponse {
	public int page_number;
	public int next_page_number;
	public int previous_page_number;
	public int last_page_number;
	public int page_size;
	public int total_count;

	@JSONField(deserialize = false)
	public int size() {
		return 0;
	}

	/**
	 * True while size() is below total_count; with size() returning 0 here, any positive
	 * total_count gives true.
	 */
	@JSONField(deserialize = false)
	public boolean hasMore() {
		return size() < total_count;
	}

	/**
	 * 翻页后带上新一页的页码信息
	 */
	@JSONField(deserialize = false)
	@Override
	public void merge(BaseResponse other) {
		super.merge(other);
		if (other instanceof ListResponse) {
			ListResponse page = (ListResponse) other;
			page_number = page.page_number;
			next_page_number = page.next_page_number;
			previous_page_number = page.previous_page_number;
			last_page_number = page.last_page_number;
			page_size = page.page_size;
			total_count = page.total_count;
		}
	}
}

/*
 * Holds text templates for one listing together with the server's total. It supports appending
 * pages and comparing the loaded count against the total.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

public class TextSamplesQryByProgResult extends BaseResponse {

	/**
	 * Starts empty, so size and isEmpty work before anything is added.
	 */
	public ArrayList<TextTemplate> textTemplates = new ArrayList<>();
	public int total_count;

	// Note: 自定义属性
	@JSONField(deserialize = false)
	public int mCurIndex;
	
	public int size() {
		return textTemplates != null ? textTemplates.size() : 0;
	}

	public boolean hasMore() {
		// With 10 loaded and total_count 10, this is false and no more pages remain.
		return size() < total_count;
	}

	public void addTextSampleList(ArrayList<TextTemplate> templates) {
		if (textTemplates == null) {
			textTemplates = new ArrayList<>();
		}
		textTemplates.addAll(templates);
	}

	public boolean isEmpty() {
		return size() <= 0;
	}

}

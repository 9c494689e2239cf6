/*
 * Holds a category list with bounds-checked access and a way to append further lists.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Category;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

public class CategoryQryResult extends BaseResponse {

	public ArrayList<Category> categories;

	public int size() {
		return categories != null ? categories.size() : 0;
	}

	public Category get(int i) {
		// A negative or too-large index, or a null list, gives null instead of throwing.
		return (categories != null && i >= 0 && i < categories.size()) ? categories.get(i) : null;
	}

	public void addList(ArrayList<Category> list) {
		// An empty list still passes this check and creates categories, so size then counts an
		// empty list rather than a null one.
		if (list != null) {
			if (categories == null) {
				categories = new ArrayList<Category>();
			}
			categories.addAll(list);
		}
	}

}

/*
 * Holds the categories returned under a prog; unlike Banners_qryResult, it has no null-safe size
 * helper.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Category;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

public class CategoryQryByProgResult extends BaseResponse {
	public ArrayList<Category> categories;
}

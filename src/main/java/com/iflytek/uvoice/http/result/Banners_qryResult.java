/*
 * Holds the banner list of a query reply, with a size helper that copes with a missing list.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

public class Banners_qryResult extends BaseResponse {
	public ArrayList<Banner> banners;

	/**
	 * Returns 0 instead of throwing when banners is null.
	 */
	public int size() {
		return banners != null ? banners.size() : 0;
	}
}

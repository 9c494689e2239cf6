/*
 * Holds works and deprecated banners for a listing, with the works total used for paging.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

public class WorksQryByProgResult extends BaseResponse {

	public ArrayList<Works> works;
	public int total_works_count;

	public int mCurIndex;

	@Deprecated
	public ArrayList<Banner> banners;

	public boolean hasMore() {
		// Only works count toward paging; banners do not.
		return worksSize() < total_works_count;
	}

	public int worksSize() {
		return works != null ? works.size() : 0;
	}

	public int bannerSize() {
		return banners != null ? banners.size() : 0;
	}

	public boolean isEmpty() {
		// Empty only when both lists are empty or null, so banners alone keep the result
		// non-empty.
		return worksSize() <= 0 && bannerSize() <= 0;
	}

	public void addWorksList(ArrayList<Works> works) {
		if (this.works == null) {
			this.works = new ArrayList<>();
		}
		this.works.addAll(works);
	}

}

/*
 * Adds page size and index to authorized requests. buildParamJson() puts them into a ParamMap as
 * page_size and page_index and serializes it through RequestParams.
 */
package com.iflytek.domain.network;

import com.iflytek.http.core.RequestListener;

public abstract class PagedRequest extends AuthorizedRequest {
	public int pageSize;
	public int pageIndex;

    public PagedRequest(RequestListener listener, String endpoint) {
        super(listener, endpoint);
    }

	public void fillPageParams(ParamMap params) {
		if (params != null) {
			params.put("page_size", pageSize);
			params.put("page_index", pageIndex);
		}
	}

	public String buildParamJson() {
		ParamMap params = new ParamMap();
		fillPageParams(params);
		return new RequestParams().toJson(params);
	}
}

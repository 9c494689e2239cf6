package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.http.core.RequestListener;

/**
 * Base of the list queries: the endpoint comes first, then the listener.
 */
public abstract class QueryRequest extends AuthorizedRequest {

	public QueryRequest(String endpoint, RequestListener listener) {
		super(listener, endpoint);
	}

	/**
	 * A fresh parameter map for the query fields.
	 */
	protected ParamMap initMultipart() {
		return new ParamMap();
	}
}

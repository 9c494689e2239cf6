/*
 * Queries the tag list for one tag type. buildDataJson adds tag_type to the map from
 * initMultipart, logs the JSON and returns a fresh serialisation of the same map. The parser
 * nested in TagsRequestResult reads the reply.
 */
package com.iflytek.uvoice.http.request;

import android.util.Log;

import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.result.TagsRequestResult;

public class TagsRequest extends QueryRequest {
	/**
	 * The only entry this class adds on top of what initMultipart supplies.
	 */
	private int tagType;
	
	public TagsRequest(int type , RequestListener l){
		super("tag_list_qry2", l);
		this.tagType = type;
	}

	@Override
	public String buildDataJson() {
		ParamMap params = initMultipart();
		params.put("tag_type", tagType);
		Log.d("TagsRequest", "getContent: "+new RequestParams().toJson(params));
		return new RequestParams().toJson(params);
	}

	@Override
	public Response createDefaultResponse() {
		return new TagsRequestResult();
	}

	@Override
	public ResponseParser<? extends Response> getResponseParser() {
		return new TagsRequestResult.ResponseParser();
	}
	
}

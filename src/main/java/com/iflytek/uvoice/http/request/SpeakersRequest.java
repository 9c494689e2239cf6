/*
 * Queries the speaker list filtered by speaker type and tag. buildDataJson starts from the map
 * returned by initMultipart of the base class, adds four entries, logs the resulting JSON and
 * returns it. The parser nested in SpeakersRequestResult reads the reply.
 */
package com.iflytek.uvoice.http.request;

import android.util.Log;

import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.result.SpeakersRequestResult;

public class SpeakersRequest extends QueryRequest {
		
	private String speakerType;
	private String tag;
	/**
	 * These two are private and never assigned here, so both are sent as 0.
	 */
	private int offlineSpeaker;
	private int needTopPrivate;
	
	public SpeakersRequest(String type, String picked_tag, RequestListener l){
		super("speaker_list_qry2", l);
		this.speakerType   = type;
		this.tag = picked_tag;
	}
	

	@Override
	public Response createDefaultResponse() {
		return new SpeakersRequestResult();
	}

	@Override
	public ResponseParser<? extends Response> getResponseParser() {
		return new SpeakersRequestResult.ResponseParser();
	}


	@Override
	public String buildDataJson() {
		ParamMap params = initMultipart();
		params.put("speaker_type", speakerType);
		params.put("qry_offline_speaker", offlineSpeaker);
		params.put("need_top_private", needTopPrivate);
		params.put("tag", tag);

		// toJson runs twice, once for the debug log and once for the return value.
		Log.d("SpeakersRequest", "getContent: "+new RequestParams().toJson(params));
		return new RequestParams().toJson(params);
	}
	
	
}

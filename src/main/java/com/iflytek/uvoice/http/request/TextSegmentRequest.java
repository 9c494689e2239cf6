/*
 * Sends a text with a line length and reads the reply through TextSegmentParser into a
 * TextSegmentResult. The short constructor forwards to the full one, and the full one passes the
 * auth token to the AuthorizedRequest constructor.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.TextSegmentParser;
import com.iflytek.uvoice.http.result.TextSegmentResult;

public class TextSegmentRequest extends AuthorizedRequest{

	private String text;
	private int lineLength;
	
	public TextSegmentRequest(RequestListener listener,String text) {
		// The short form passes null as the auth token and 50 as the line length, so its body
		// always carries line_len 50.
		this(listener,null,text,50);
	}

	public TextSegmentRequest(RequestListener listener, String auth_token, String text, int lineLength) {
		super(listener, "text_segment", auth_token);
		
		this.text = text;
		this.lineLength = lineLength;
	}

	@Override
	public Response createDefaultResponse() {
		return new TextSegmentResult();
	}

	@Override
	public ResponseParser<? extends Response> getResponseParser() {
		return new TextSegmentParser();
	}

	@Override
	public String buildDataJson() {
		ParamMap params = new ParamMap();
		params.put("text", text);
		params.put("line_len", lineLength);
		return new RequestParams().toJson(params);
	}

	
}

/*
 * Parses a response body into a result class fixed at construction, using the base class's
 * reflective parser. It wraps that parser's reflection exceptions in an IOException, so callers
 * handle a single failure type.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;

import java.io.IOException;

/**
 * Maps the body onto a result class by its field names (fastjson).
 */
public class JsonResultParser extends BaseResponseParser {
	private final Class<? extends BaseResponse> resultClass;

	public JsonResultParser(Class<? extends BaseResponse> resultClass) {
		this.resultClass = resultClass;
	}

	@Override
	public BaseResponse parse(String text) throws IOException {
		try {
			return parser(text, resultClass);
		} catch (IllegalAccessException | InstantiationException e) {
			throw new IOException(e);
		}
	}
}

/*
 * Holds text lines as a list, with a size helper that copes with a missing list.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

/**
 * 服务器按行长切好的文本行
 */
public class TextSegmentResult extends BaseResponse {
	public ArrayList<String> segments;

	/**
	 * Gives 0 when segments is null, so callers need no null check.
	 */
	public int size() {
		return segments != null ? segments.size() : 0;
	}
}

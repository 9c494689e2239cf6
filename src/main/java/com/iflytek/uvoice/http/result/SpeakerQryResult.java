/*
 * Reads one speaker from a reply. The nested parser first fills the base status fields, then
 * builds a Speaker from the body's "speaker" object.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;

import java.io.IOException;

public class SpeakerQryResult extends BaseResponse {
	public Speaker speaker;

	public static class ResponseParser extends BaseResponseParser {
		@Override
		public BaseResponse parse(String text) throws IOException {
			SpeakerQryResult result = new SpeakerQryResult();
			super.parserBaseParam(result, text);
			// With a blank body, parsing stops here; speaker stays null and only the base fields
			// are set.
			if (StringUtil.isNotBlank(result.body)) {
				JSONObject json = JSONObject.parseObject(result.body).getJSONObject("speaker");
				// A body without a "speaker" object also leaves speaker null instead of failing.
				if (json != null) {
					result.speaker = new Speaker(json);
				}
			}
			return result;
		}
	}
}

/*
 * Reads one work from a reply. The nested parser sets the base status fields, then wraps the
 * body's "works" object in a Works.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;

import java.io.IOException;

public class WorksQryResult extends BaseResponse {
	public Works works;

	public static class ResponseParser extends BaseResponseParser {
		@Override
		public BaseResponse parse(String text) throws IOException {
			WorksQryResult result = new WorksQryResult();
			super.parserBaseParam(result, text);
			// With a blank body, the JSON step is skipped and works stays null.
			if (StringUtil.isNotBlank(result.body)) {
				JSONObject json = JSONObject.parseObject(result.body).getJSONObject("works");
				// A body without a "works" object leaves works null instead of failing.
				if (json != null) {
					result.works = new Works(json);
				}
			}
			return result;
		}
	}
}

/*
 * Reads one video template from a reply. The nested parser fills the base status fields first,
 * then builds a VideoTemplate from the body's "template" object, if there is one.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;

import java.io.IOException;

public class Video_template_detailResult extends BaseResponse {
	public VideoTemplate template;

	public static class ResponseParser extends BaseResponseParser {
		@Override
		public BaseResponse parse(String text) throws IOException {
			Video_template_detailResult result = new Video_template_detailResult();
			super.parserBaseParam(result, text);
			// With a blank body, the JSON step is skipped and template stays null.
			if (StringUtil.isNotBlank(result.body)) {
				JSONObject json = JSONObject.parseObject(result.body).getJSONObject("template");
				// If the body has no "template" object, template is left null instead of raising
				// an error.
				if (json != null) {
					result.template = new VideoTemplate(json);
				}
			}
			return result;
		}
	}
}

/*
 * Holds text templates and their total from a reply, with helpers for appending pages. The nested
 * parser fills the base fields and reads the textTemplates array from the body. It takes
 * total_count only when that key is present and leaves it at 0 otherwise.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;

import java.io.IOException;
import java.util.ArrayList;

public class TextTemplatesRequestResult extends BaseResponse {

	/**
	 * Null until a body is parsed or a page is added; size and isEmpty cover that case.
	 */
	public ArrayList<TextTemplate> textTemplates;
	public int total_count;

	// Note: 自定义属性
	@JSONField(deserialize = false)
	public int mCurIndex;

	public boolean hasMore() {
		// When the reply had no total_count, the total stays 0, so this is false however many
		// templates are loaded.
		return size() < total_count;
	}

	public void addTextSampleList(ArrayList<TextTemplate> templates) {
		if (textTemplates == null) {
			textTemplates = new ArrayList<>();
		}
		textTemplates.addAll(templates);
	}

	public boolean isEmpty() {
		return size() <= 0;
	}

	public int size() {
		return textTemplates != null ? textTemplates.size() : 0;
	}

	public static class ResponseParser extends BaseResponseParser {
		@Override
		public BaseResponse parse(String bytes) throws IOException {
			TextTemplatesRequestResult result = new TextTemplatesRequestResult();
			super.parserBaseParam(result, bytes);
			if (StringUtil.isNotBlank(result.body)) {
				JSONObject json = JSONObject.parseObject(result.body);
				// Wrapped in a new ArrayList to match the field's declared type.
				result.textTemplates = new ArrayList<>(JSON.parseArray(json.getString("textTemplates"), TextTemplate.class));
				if (json.containsKey("total_count"))
					result.total_count = json.getIntValue("total_count");
			}
			return result;
		}
	}

}

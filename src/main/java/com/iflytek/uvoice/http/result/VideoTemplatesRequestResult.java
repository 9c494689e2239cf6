/*
 * Holds the video templates and their total from a reply. The nested parser fills the base fields,
 * then reads the videoTemplates array and an optional total_count from the body. It then rebuilds
 * each template's label list without null entries. size and templateSize both count the same list.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;
import com.iflytek.uvoice.util.CollectionUtil;

import java.io.IOException;
import java.util.ArrayList;

public class VideoTemplatesRequestResult extends BaseResponse {

	public ArrayList<VideoTemplate> videoTemplates;
	public int total_count;

	public int size() {
		return videoTemplates != null ? videoTemplates.size() : 0;
	}

	public boolean hasMore() {
		// When the reply had no total_count, it stays 0 and this is false.
		return templateSize() < total_count;
	}

	public int templateSize() {
		return videoTemplates != null ? videoTemplates.size() : 0;
	}

	public void addWorksList(ArrayList<VideoTemplate> works) {
		if (videoTemplates == null) {
			videoTemplates = new ArrayList<VideoTemplate>();
		}
		videoTemplates.addAll(works);
	}

	public boolean isEmpty() {
		return templateSize() <= 0;
	}

	public static class ResponseParser extends BaseResponseParser {
		@Override
		public BaseResponse parse(String bytes) throws IOException {
			VideoTemplatesRequestResult result = new VideoTemplatesRequestResult();
			super.parserBaseParam(result, bytes);
			if (StringUtil.isNotBlank(result.body)) {
				JSONObject json = JSONObject.parseObject(result.body);
				// Wrapped in an ArrayList to match the field type before the label pass below
				// walks it.
				result.videoTemplates = new ArrayList<VideoTemplate>(JSON.parseArray(json.getString("videoTemplates"), VideoTemplate.class));
				if (json.containsKey("total_count"))
					result.total_count = json.getIntValue("total_count");
			}
			// Guarded by CollectionUtil.isEmpty so the label pass runs only when templates were
			// read.
			if (!CollectionUtil.isEmpty(result.videoTemplates)) {
				for (VideoTemplate template : result.videoTemplates) {
					ArrayList<Label> labelList = template.labels;
					// A new list replaces the original, so labels [a, null, b] become [a, b] and
					// later code can read labels without null checks.
					template.labels = new ArrayList<>();
					for (Label label : labelList) {
						if (label != null) {
							template.labels.add(label);
						}
					}
				}
			}

			return result;
		}
	}

}

/*
 * Speaker summary that can be created empty or filled from JSON, where each field is read only
 * when its key exists, so a missing key leaves that field null.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 作品中的一位主播：编号、名称、头像
 */
public class SpeakerSimple implements Serializable {
	public String speaker_no;
	public String speaker_name;
	public String img_url;

	/**
	 * Leaves every field null for callers that assign them directly.
	 */
	public SpeakerSimple() {
	}

	public SpeakerSimple(JSONObject jsonObject) {
		if (jsonObject.containsKey("speaker_no")) {
			this.speaker_no = jsonObject.getString("speaker_no");
		}
		if (jsonObject.containsKey("speaker_name")) {
			this.speaker_name = jsonObject.getString("speaker_name");
		}
		if (jsonObject.containsKey("img_url")) {
			this.img_url = jsonObject.getString("img_url");
		}
	}
}

/*
 * One favorite parsed from JSON: id and works_id are copied when their keys are present, and the
 * nested works object becomes a Works only when it exists, otherwise works stays null.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 一条收藏：收藏id和作品
 */
public class UserFavorites implements Serializable {
	public String id;
	public String works_id;
	public Works works;

	public UserFavorites(JSONObject jsonObject) {
		if (jsonObject.containsKey("id")) {
			id = jsonObject.getString("id");
		}
		if (jsonObject.containsKey("works_id")) {
			works_id = jsonObject.getString("works_id");
		}
		JSONObject worksJson = jsonObject.getJSONObject("works");
		if (worksJson != null) {
			works = new Works(worksJson);
		}
	}
}

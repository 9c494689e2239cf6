/*
 * Builds request JSON: ParamMap entries go into an order-keeping JSONObject, optionally with a
 * list written as an array, and addBaseParams adds the common app and device fields from AppConfig
 * and Build.
 */
package com.iflytek.domain.network;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.domain.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数转JSON，以及每个请求附带的公共参数
 */
public class RequestParams {

	public JSONObject buildBaseParams() {
		JSONObject json = new JSONObject();
		addBaseParams(json);
		return json;
	}

	public static void addBaseParams(JSONObject json) {
		json.put("appid", AppConfig.appId);
		json.put("version", AppConfig.version);
		json.put("channel", AppConfig.channel);
		// versionNum is sent as text, not as a number.
		json.put("version_num", String.valueOf(AppConfig.versionNum));
		json.put("os", "android");
		json.put("os_version", Build.VERSION.RELEASE);
		json.put("model", Build.MODEL);
	}

	/**
	 * 参数按加入顺序写出；params为空时得到{}
	 */
	public String toJson(ParamMap params) {
		return fill(params).toJSONString();
	}

	/**
	 * 参数之外，把list作为数组放在key下
	 */
	public String toJson(ParamMap params, List<?> list, String key) {
		JSONObject json = fill(params);
		// A null list becomes an empty array, so key is always present in the output.
		json.put(key, JSON.toJSON(list != null ? list : new ArrayList<Object>()));
		return json.toJSONString();
	}

	private JSONObject fill(ParamMap params) {
		// true makes fastjson keep insertion order; a repeated key overwrites the earlier value
		// but keeps its first position.
		JSONObject json = new JSONObject(true);
		if (params != null) {
			for (ParamMap.ParamEntry entry : params.entries()) {
				json.put(entry.key, entry.value);
			}
		}
		return json;
	}
}

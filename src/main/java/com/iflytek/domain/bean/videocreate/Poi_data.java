/*
 * Parses poi_data text into a map from region name to a Poi rectangle. A name whose value is not a
 * JSON object is skipped, missing coordinates read as 0, and text that parses to null gives an
 * empty map.
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 模板包里的图片定位数据(poi_data_file)：每个名称对应一块图片区域
 */
public class Poi_data implements Serializable {

	public static class Poi implements Serializable {
		public int x;
		public int y;
		public int width;
		public int height;
	}

	/**
	 * 文本为JSON对象：名称 -> {x, y, width, height}
	 */
	public static Map<String, Poi> parse(String text) {
		// A HashMap, so the order of names in the text is not kept; the map is returned even when
		// empty, never null.
		Map<String, Poi> map = new HashMap<String, Poi>();
		JSONObject json = JSONObject.parseObject(text);
		if (json != null) {
			for (String name : json.keySet()) {
				JSONObject item = json.getJSONObject(name);
				if (item != null) {
					Poi poi = new Poi();
					poi.x = item.getIntValue("x");
					poi.y = item.getIntValue("y");
					poi.width = item.getIntValue("width");
					poi.height = item.getIntValue("height");
					map.put(name, poi);
				}
			}
		}
		return map;
	}
}

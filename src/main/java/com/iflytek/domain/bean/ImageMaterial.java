/*
 * Image material built from a JSON object: the Material superclass reads the shared fields first,
 * then each image field here is copied only when its key is present, so an absent key leaves the
 * Java default (0 or null).
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 图片素材：尺寸、装饰、定位数据，以及用户选的原图和裁剪后的图
 */
public class ImageMaterial extends Material {
	public int width;
	public int height;
	public String decoration;
	public String poi_data;
	public String replaced_img;

	/** 用户选的原图 */
	public String mSrcImgPath;
	/** 裁剪后的目的图 */
	public String mDesImgPath;

	/**
	 * isMobile and baseUrl are only handed on to the superclass.
	 */
	public ImageMaterial(JSONObject obj, boolean isMobile, String baseUrl) {
		super(obj, isMobile, baseUrl);
		if (obj.containsKey("width")) {
			width = obj.getIntValue("width");
		}
		if (obj.containsKey("height")) {
			height = obj.getIntValue("height");
		}
		if (obj.containsKey("decoration")) {
			decoration = obj.getString("decoration");
		}
		if (obj.containsKey("poi_data")) {
			poi_data = obj.getString("poi_data");
		}
		if (obj.containsKey("replaced_img")) {
			replaced_img = obj.getString("replaced_img");
		}
	}
}

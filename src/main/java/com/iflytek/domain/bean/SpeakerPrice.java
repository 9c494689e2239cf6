/*
 * Holds one price tier for an anchor: an original and an actual amount as ints, a quantity range,
 * a start and end time, a sort key, a description, and separate scene amounts. It is built from a
 * fastjson object, with each present key parsed from its string form. Speaker fills its
 * realAnchorPrices with these objects and reads real_amount directly in virSpeakerFree.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;

import java.io.Serializable;

/**
 * 主播价格.
 * 
 */
public class SpeakerPrice implements Serializable {

	/** 编号. */
	public String id;
	/** 主播ID. */
	public String speaker_id;
	/** 原价. */
	public int source_amount;
	/** 实价. */
	public int real_amount;
	/** 最小数量. */
	public int min_num;
	/** 最大数量. */
	public int max_num;
	/** 开始时间. */
	public long start_at;
	/** 结束时间. */
	public long end_at;
	/** 排序. */
	public String sort;
	/** 描述信息. */
	public String desc_info;

	/** 场景原价. */
	public int scene_source_amount;
	/** 场景实价. */
	public int scene_real_amount;

	/**
	 * Absent keys leave 0 or null. Amounts and counts go through NumberParser.parseInt, and the
	 * two times through parseLong. Nothing checks that min_num <= max_num or that start_at <=
	 * end_at.
	 */
	public SpeakerPrice(JSONObject jsonObject) {

		if(jsonObject.containsKey("id")) {
			this.id = jsonObject.getString("id");
		}
		if(jsonObject.containsKey("speaker_id")) {
			this.speaker_id =    jsonObject.getString("speaker_id");
		}
		if(jsonObject.containsKey("source_amount")) {
			this.source_amount =     NumberParser.parseInt(jsonObject.getString("source_amount"));
		}
		if(jsonObject.containsKey("real_amount")) {
			this.real_amount =      NumberParser.parseInt(jsonObject.getString("real_amount"));
		}
		if(jsonObject.containsKey("min_num")) {
			this.min_num =      NumberParser.parseInt(jsonObject.getString("min_num"));
		}
		if(jsonObject.containsKey("max_num")) {
			this.max_num =       NumberParser.parseInt(jsonObject.getString("max_num"));
		}
		if(jsonObject.containsKey("start_at")) {
			this.start_at =      NumberParser.parseLong(jsonObject.getString("start_at"));
		}
		if(jsonObject.containsKey("end_at")) {
			this.end_at =      NumberParser.parseLong(jsonObject.getString("end_at"));
		}
		if(jsonObject.containsKey("sort")) {
			this.sort =      jsonObject.getString("sort");
		}
		if(jsonObject.containsKey("desc_info")) {
			this.desc_info =      jsonObject.getString("desc_info");
		}
		if(jsonObject.containsKey("scene_real_amount")) {
			// The scene amounts are stored apart from source_amount and real_amount, and neither
			// pair is derived from the other.
			this.scene_real_amount = NumberParser.parseInt(jsonObject.getString("scene_real_amount"));
		}
		if(jsonObject.containsKey("scene_source_amount")) {
			this.scene_source_amount = NumberParser.parseInt(jsonObject.getString("scene_source_amount"));
		}
	}

	/**
	 * Despite the name, this returns a String from PayOrder.getYuan, not the int field. Code that
	 * needs the number, such as Speaker.virSpeakerFree, reads real_amount directly.
	 */
	public String getReal_amount() {
		return PayOrder.getYuan(real_amount);
	}

	/**
	 * Same as the getter above, applied to source_amount. The int field itself is unchanged.
	 */
	public String getSource_amount() {
		return PayOrder.getYuan(source_amount);
	}
}

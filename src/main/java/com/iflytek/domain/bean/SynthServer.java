/*
 * Holds one synthesis server entry, with id, name, address, description and the list of speaker
 * numbers it serves, built from a fastjson object. hasSpeakerNo answers whether a given speaker
 * number is in that list, and treats a missing list as empty.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 合成服务配置.
 * 
 */
public class SynthServer implements Serializable {

	/** 编号. */
	public String id;
	/** 名称. */
	public String name;
	/** 服务地址. */
	public String url;
	/** 描述信息. */
	public String desc;

	/** 服务开放的主播集合. */
	public ArrayList<String> speaker_nos;

	/**
	 * Each key is copied only when present, so absent keys leave null fields. speaker_nos stays
	 * null if its key is absent.
	 */
	public SynthServer(JSONObject jsonObject){
		if(jsonObject.containsKey("id")){
			this.id = jsonObject.getString("id");
		}
		if(jsonObject.containsKey("name")){
			this.name = jsonObject.getString("name");
		}
		if(jsonObject.containsKey("url")){
			this.url = jsonObject.getString("url");
		}
		if(jsonObject.containsKey("desc")){
			this.desc = jsonObject.getString("desc");

		}
		if(jsonObject.containsKey("speaker_nos")){

			// The value is read as text and parsed again as an array, so the JSON may hold the
			// list either as an array or as a string with array text. A non-string element makes
			// the cast below throw ClassCastException.
			JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("speaker_nos"));

			if(jsonArray != null){
				this.speaker_nos = new ArrayList<String>();
				for(Object obj : jsonArray){
					this.speaker_nos.add((String) obj);
				}
			}
		}
	}



	/**
	 * Returns 0 for a null list, which lets hasSpeakerNo skip its null check.
	 */
	public int speakerSsize() {
		return (speaker_nos != null) ? speaker_nos.size() : 0;
	}

	/**
	 * The match is exact and case-sensitive. A blank or null number, or an empty list, returns
	 * false without looping. For example, "s1" against ["s1","s2"] gives true.
	 */
	public boolean hasSpeakerNo(String no) {
		if (speakerSsize() > 0 && !StringUtil.isBlank(no)) {
			for (String s : speaker_nos) {
				if (no.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}
}

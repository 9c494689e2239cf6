/*
 * Models one voice anchor parsed from a fastjson object: identity, media links, voice defaults,
 * shop links, labels, lock, VIP and watermark flags, and a usage mode. The JSON constructor also
 * tries to read ext_field as an array of SpeakerPrice into realAnchorPrices. It never fills
 * realPrices, which stays null until assigned directly. The price helpers pick one of the two
 * lists by speaker_type. The offline helpers work two ways: one matches speaker_code against a
 * string-array resource from the Android Context, and the other goes by using_mode alone.
 */
package com.iflytek.domain.bean;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Speaker implements Serializable {
	/** 主播. */
	public static final String KEY = "speaker";
	/** 主播类型 虚拟主播 */
	public static final int SPEAKERTYPE_VIRTUAL = 1;
	/** 主播类型 真人主播 */
	public static final int SPEAKERTYPE_REAL = 2;

	/** 使用方式  在线主播 */
	public static final int USINGMODE_ONLINE = 0;
	/** 使用方式 离线主播 */
	public static final int USINGMODE_OFFLINE = 1;

	/** 主播编号 */
	public String speaker_no;
	/** 主播类别 */
	public String category_id;
	/** 主播名称 */
	public String speaker_name;
	/** 主播类型 1.虚拟主播 2.真人主播 */
	public int speaker_type;
	/** 主播性别 */
	public String speaker_gender;
	/** 主播图片 */
	public String img_url;
	/** 主播试听地址 */
	public String audio_url;
	/** 主播MV地址 */
	public String mv_url;
	/** 语言 */
	public String speaker_language;
	/** 主播风格 */
	public String speaker_style;
	/** 主播特长 */
	public String speaker_specialty;

	/** 默认语速 */
	public String default_rate;
	/** 默认音量 */
	public String default_volume;
	/** 默认音调 */
	public int default_pitch;
	/** 主播简介. */
	public String speaker_desc;

	/** 价格描述 */
	public String price_desc;
	/** 使用次数 */
	public String used_times;
	/** 使用次数 */
	public int used_times_int;
	/** 火热程度 */
	public String pop_level;
	/** 主播标签. */
	public ArrayList<Label> labels;
	/** 扩展字段 */
	public String ext_field;
	/** 商城产品链接地址. */
	public String shop_mobile_url;
	/** 商城产品电脑版链接地址. */
	public String shop_pc_url;
	/** 商城商品ID */
	public String shop_product_id;
	/** 语音生成接口传递的参数. */
	public String speaker_code;
	/** 是否被锁定 */
	public int speaker_locked;
	/** 使用方式 0.在线主播 1.离线主播 */
	public int using_mode;
	/** 是否是水印主播 */
	public boolean watermark;
	/** 是否是vip */
	public int is_vip;

	/**
	 * Each key is copied only when present, so absent keys keep null or 0. Numeric fields mostly
	 * go through NumberParser on the string form. is_vip and default_pitch are read with
	 * fastjson's getIntValue instead.
	 */
	public Speaker(JSONObject jsonObject) {
		if(jsonObject.containsKey("speaker_no")) {
			this.speaker_no = jsonObject.getString("speaker_no");
		}
		if(jsonObject.containsKey("category_id")) {
			this.category_id =     jsonObject.getString("category_id");
		}
		if(jsonObject.containsKey("speaker_name")) {
			this.speaker_name =    jsonObject.getString("speaker_name");
		}
		if(jsonObject.containsKey("speaker_type")) {
			this.speaker_type =    NumberParser.parseInt(jsonObject.getString("speaker_type"));
		}
		if(jsonObject.containsKey("speaker_gender")) {
			this.speaker_gender =  jsonObject.getString("speaker_gender");
		}
		if(jsonObject.containsKey("img_url")) {
			this.img_url =  jsonObject.getString("img_url");
		}
		if(jsonObject.containsKey("audio_url")) {
			this.audio_url =  jsonObject.getString("audio_url");
		}
		if(jsonObject.containsKey("mv_url")) {
			this.mv_url =  jsonObject.getString("mv_url");
		}
		if(jsonObject.containsKey("speaker_language")) {
			this.speaker_language =    jsonObject.getString("speaker_language");
		}
		if(jsonObject.containsKey("speaker_style")) {
			this.speaker_style =    jsonObject.getString("speaker_style");
		}
		if(jsonObject.containsKey("speaker_specialty")) {
			this.speaker_specialty =    jsonObject.getString("speaker_specialty");
		}
		if(jsonObject.containsKey("default_rate")) {
			this.default_rate =    jsonObject.getString("default_rate");
		}
		if(jsonObject.containsKey("default_volume")) {
			this.default_volume =    jsonObject.getString("default_volume");
		}
		if(jsonObject.containsKey("speaker_desc")) {
			this.speaker_desc =    jsonObject.getString("speaker_desc");
		}
		if(jsonObject.containsKey("price_desc")) {
			this.price_desc =    jsonObject.getString("price_desc");
		}
		if(jsonObject.containsKey("used_times")) {
			this.used_times =    jsonObject.getString("used_times");
			// The count is kept twice, as the raw string for display and as an int for
			// comparisons. Both are set from the same value.
			this.used_times_int =    NumberParser.parseInt(used_times);
		}
		if(jsonObject.containsKey("pop_level")) {
			this.pop_level =    jsonObject.getString("pop_level");
		}
		if(jsonObject.containsKey("ext_field")) {
			// ext_field is always stored as text. The parse that follows is a separate attempt, so
			// a non-array value still leaves the string in place.
			this.ext_field =    jsonObject.getString("ext_field");
			// Any exception here is swallowed. If it happens midway, realAnchorPrices keeps the
			// entries added before the failure. If the value is not an array, the list is never
			// created and stays null.
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("ext_field");
				if (jsonArray != null) {
					realAnchorPrices = new ArrayList<SpeakerPrice>();
					for (Object object : jsonArray) {
						realAnchorPrices.add(new SpeakerPrice((JSONObject) object));
					}
				}
			}catch(Exception e){

			}
		}
		if(jsonObject.containsKey("shop_mobile_url")) {
			this.shop_mobile_url =    jsonObject.getString("shop_mobile_url");
		}
		if(jsonObject.containsKey("shop_pc_url")) {
			this.shop_pc_url =    jsonObject.getString("shop_pc_url");
		}
		if(jsonObject.containsKey("shop_product_id")) {
			this.shop_product_id =    jsonObject.getString("shop_product_id");
		}
		if(jsonObject.containsKey("speaker_code")) {
			this.speaker_code =    jsonObject.getString("speaker_code");
		}
		if(jsonObject.containsKey("speaker_locked")) {
			this.speaker_locked =    NumberParser.parseInt(jsonObject.getString("speaker_locked"));
		}
		if(jsonObject.containsKey("using_mode")) {
			this.using_mode =    NumberParser.parseInt(jsonObject.getString("using_mode"));
		}
		// Unlike ext_field, this loop has no try. An element that is not a JSON object throws
		// ClassCastException out of the constructor.
		if (jsonObject.containsKey("labels")) {
			JSONArray jsonArray = jsonObject.getJSONArray("labels");
			if (jsonArray != null) {
				this.labels = new ArrayList<Label>();
				for (Object object : jsonArray) {
					this.labels.add(new Label((JSONObject) object));
				}
			}
		}
		if(jsonObject.containsKey("watermark")) {
			// Only a parsed value of exactly 1 sets the flag. 0, 2 or any other number leaves it
			// false.
			this.watermark =    NumberParser.parseInt(jsonObject.getString("watermark"))==1;
		}
		if(jsonObject.containsKey("is_vip")){
			this.is_vip = jsonObject.getIntValue("is_vip");
		}
		if(jsonObject.containsKey("default_pitch")){
			this.default_pitch = jsonObject.getIntValue("default_pitch");
		}
	}

	/**
	 * Every field stays at its default, including both price lists as null. The size helpers below
	 * treat that as 0.
	 */
	public Speaker(){

	}

	/** 虚拟人主播价格集合. */
	public ArrayList<SpeakerPrice> realPrices;
	/** 真人主播价格集合. */
	public ArrayList<SpeakerPrice> realAnchorPrices;

	/** 当前价格. */
	public String calc_real_amount;
	/** 原价格. */
	public String calc_source_amount;

	public boolean hasRequest;

	/**
	 * Returns the stored string after passing it through PayOrder.getYuan. The raw value stays in
	 * calc_real_amount.
	 */
	public String getCalc_real_amount() {
		return PayOrder.getYuan(calc_real_amount);
	}

	public String getCalc_source_amount() {
		return PayOrder.getYuan(calc_source_amount);
	}

	/**
	 * A null list counts as 0, so callers can test size without a null check.
	 */
	public int realPriceSize() {
		return (realPrices != null) ? realPrices.size() : 0;
	}

	/**
	 * realAnchorPrices may be null, filled, or partly filled, depending on how the ext_field parse
	 * in the constructor went.
	 */
	public int realAnchorPriceSize() {
		return (realAnchorPrices != null) ? realAnchorPrices.size() : 0;
	}

	public String number_desc_info;

	/**
	 * 虚拟人合成是否有免费价格.
	 * 
	 * @return true表示存在实价不大于0的价格，否则返回false.
	 */
	public boolean virSpeakerFree() {
		// Looks only at realPrices, never at realAnchorPrices. It returns on the first price with
		// real_amount <= 0: prices of 100 and 0 give true, while prices of 100 and 50 give false.
		// A null or empty list gives false.
		if (realPriceSize() > 0) {
			for (SpeakerPrice sp : realPrices) {
				if (sp.real_amount <= 0) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 离线主播标识串集合.
	 * 
	 * @param context 上下文.
	 * @return 离线主播标识集合.
	 */
	public static String[] getOffLineSpeakers(Context context) {
		// Static and dependent on an Android Context. It returns the tts_speakers string array
		// from resources, which is meant to be passed to isOfflineValid.
		return context.getResources().getStringArray(R.array.tts_speakers);
	}

	/**
	 * 主播标识是否在离线主播集合中.
	 * 
	 * @param speakers 离线主播标识集合.
	 * @return true表示属于离线主播，否则不是.
	 */
	public boolean isOfflineValid(String[] speakers) {

		// The match is exact and case-sensitive on speaker_code. A null or empty array, or a blank
		// code, gives false without looping. A code of "xiaoyan" matches only an identical array
		// entry.
		boolean valid = false;
		if (speakers != null && speakers.length > 0 && !StringUtil.isBlank(speaker_code)) {
			for (String speaker : speakers) {
				if (speaker_code.equals(speaker)) {
					valid = true;
					break;
				}
			}
		}
		return valid;
	}

	/**
	 * 是否为离线主播.
	 * 
	 * @return true表示离线主播，否则不是.
	 */
	public boolean isOfflineSpeaker() {
		// Goes by the parsed using_mode alone. It is independent of isOfflineValid, so the two can
		// disagree.
		return using_mode == USINGMODE_OFFLINE;
	}

	public int getPriceListCount(){
		// Only type 1 uses realPrices. Type 2, the default 0 and any other value all count
		// realAnchorPrices.
		return speaker_type == SPEAKERTYPE_VIRTUAL ? realPriceSize() : realAnchorPriceSize();
	}

	@Override
	public String toString() {
		// Prints the parsed fields and the derived state. Labels and both price lists are printed
		// through their own toString.
		return "Speaker{" +
				"speaker_no='" + speaker_no + '\'' +
				", category_id='" + category_id + '\'' +
				", speaker_name='" + speaker_name + '\'' +
				", speaker_type=" + speaker_type +
				", speaker_gender='" + speaker_gender + '\'' +
				", img_url='" + img_url + '\'' +
				", audio_url='" + audio_url + '\'' +
				", mv_url='" + mv_url + '\'' +
				", speaker_language='" + speaker_language + '\'' +
				", speaker_style='" + speaker_style + '\'' +
				", speaker_specialty='" + speaker_specialty + '\'' +
				", default_rate='" + default_rate + '\'' +
				", default_volume='" + default_volume + '\'' +
				", speaker_desc='" + speaker_desc + '\'' +
				", price_desc='" + price_desc + '\'' +
				", used_times='" + used_times + '\'' +
				", used_times_int=" + used_times_int +
				", pop_level='" + pop_level + '\'' +
				", labels=" + labels +
				", ext_field='" + ext_field + '\'' +
				", shop_mobile_url='" + shop_mobile_url + '\'' +
				", shop_pc_url='" + shop_pc_url + '\'' +
				", shop_product_id='" + shop_product_id + '\'' +
				", speaker_code='" + speaker_code + '\'' +
				", speaker_locked=" + speaker_locked +
				", using_mode=" + using_mode +
				", watermark=" + watermark +
				", is_vip=" + is_vip +
				", realPrices=" + realPrices +
				", realAnchorPrices=" + realAnchorPrices +
				", calc_real_amount='" + calc_real_amount + '\'' +
				", calc_source_amount='" + calc_source_amount + '\'' +
				", number_desc_info='" + number_desc_info + '\'' +
				", hasRequest=" + hasRequest +
				'}';
	}
}

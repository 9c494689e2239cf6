/*
 * Serializable record of one dubbing segment in an order; every field is text except total_words,
 * which is kept as an int.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 订单里的一段配音：主播、文字、语速、背景音乐
 */
public class PayOrderSpeaker implements Serializable {
	public String order_name;
	public String speaker_id;
	public String speaker_name;
	public String speaker_poster;
	public String content;
	public String speed;
	public String bg_music_id;
	public String sort;
	public int total_words;
}

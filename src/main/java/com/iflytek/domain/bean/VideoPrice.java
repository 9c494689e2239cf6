/*
 * Serializable price tier of a video template, with both amounts held as ints.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 视频模板的一档价格（单位：分）
 */
public class VideoPrice implements Serializable {
	public String id;
	public String level_name;
	public int real_amount;
	public int discount_amount;
	public String desc_info;
}

/*
 * Serializable record of one banner: identifiers, title and text, image address and link target.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 广告位：图片、标题、文字和跳转地址
 */
public class Banner implements Serializable {
	public String banner_id;
	public String banner_name;
	public String banner_title;
	public String banner_text;
	public String img_url;
	public String link_url;
}

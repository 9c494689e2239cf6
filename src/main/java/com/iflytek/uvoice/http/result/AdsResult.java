/*
 * Carries one ad reply as public fields: an image, three texts, landing and deep links, and three
 * lists of report addresses.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

/**
 * 广告应答：rc为70200时有广告，另有曝光、点击和唤起的上报地址
 */
public class AdsResult extends BaseResponse {
	public int rc;
	public String image;
	public String title;
	public String text;
	public String landing;
	public String deep_link;
	public ArrayList<String> impr_url;
	public ArrayList<String> click_url;
	public ArrayList<String> deep_link_monitor_url;
}

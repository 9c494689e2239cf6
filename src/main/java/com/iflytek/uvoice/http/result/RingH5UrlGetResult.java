/*
 * Holds the ring page address read back for a generation id.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.network.BaseResponse;

/**
 * 彩铃页面地址；未生成好时为空
 */
public class RingH5UrlGetResult extends BaseResponse {
	public String url;
}

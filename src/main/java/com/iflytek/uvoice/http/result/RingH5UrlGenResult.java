/*
 * Holds only the generation id returned when a ring page job starts.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.network.BaseResponse;

/**
 * 彩铃页面生成任务的id，用它查询页面地址
 */
public class RingH5UrlGenResult extends BaseResponse {
	public String gen_id;
}

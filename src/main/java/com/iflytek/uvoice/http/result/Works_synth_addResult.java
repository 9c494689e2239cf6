/*
 * SynthRequest maps its reply onto this class through JsonResultParser.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.network.BaseResponse;

/**
 * 合成任务提交后的临时作品id
 */
public class Works_synth_addResult extends BaseResponse {
	public String temp_works_id;
}

/*
 * Holds the speakers listed under one prog as a public list, with no size helper.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

public class SpeakersQryByProgResult extends BaseResponse {
	public ArrayList<Speaker> speakers;
}

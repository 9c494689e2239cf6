/*
 * Holds the VideoWorks that VideoWorksDetailRequest's JsonResultParser reads from a reply.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.network.BaseResponse;

public class VideoWorksDetailResult extends BaseResponse {
	public VideoWorks works;
}

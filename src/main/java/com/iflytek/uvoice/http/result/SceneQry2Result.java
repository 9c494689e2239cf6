/*
 * Holds a single Scene taken from a scene query reply.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.network.BaseResponse;

public class SceneQry2Result extends BaseResponse {
	public Scene scene;
}

/*
 * Holds the background music list from a reply. The nested parser first fills the shared base
 * fields, then reads the bgmusics array out of the body JSON into a new ArrayList.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;

import java.io.IOException;
import java.util.ArrayList;

public class BgMusicsRequestResult extends BaseResponse {

	public ArrayList<BgMusic> bgmusics;

	public int size() {
		// Returns 0 when the body was blank and the list is still null.
		return bgmusics != null ? bgmusics.size() : 0;
	}

	public static class ResponseParser extends BaseResponseParser {
		@Override
		public BaseResponse parse(String bytes) throws IOException {
			BgMusicsRequestResult result = new BgMusicsRequestResult();
			// result.body is checked right after this call, so this step has to come first.
			super.parserBaseParam(result, bytes);
			if (StringUtil.isNotBlank(result.body)) {
				JSONObject json = JSONObject.parseObject(result.body);
				// / 组装背景音乐数据
				result.bgmusics = new ArrayList<BgMusic>(JSON.parseArray(json.getString("bgmusics"), BgMusic.class));
			}
			return result;
		}
	}

}

/*
 * Holds the user's VIP info. The nested parser fills the base fields, then replaces vipUser with
 * the userVipInfo object read from the body.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.VipUser;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;

import java.io.IOException;

public class UserVipInfoRequestResult extends BaseResponse {

	/**
	 * Starts as an empty VipUser, so a blank body still leaves an object in place.
	 */
	public VipUser vipUser = new VipUser();

	public static class ResponseParser extends BaseResponseParser {
		@Override
		public BaseResponse parse(String bytes) throws IOException {
			UserVipInfoRequestResult result = new UserVipInfoRequestResult();
			super.parserBaseParam(result, bytes);
			if (StringUtil.isNotBlank(result.body)) {
				JSONObject json = JSONObject.parseObject(result.body);
				// This replaces the default object, so the default survives only when the body is
				// blank.
				result.vipUser = JSON.parseObject(json.getString("userVipInfo"), VipUser.class);
			}
			return result;
		}
	}

}

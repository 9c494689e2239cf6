/*
 * Holds VIP price options. The nested parser fills the base fields, then reads the vipPrices array
 * from a non-blank body.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.VipPrice;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.BaseResponseParser;

import java.io.IOException;
import java.util.ArrayList;

public class VipPriceListRequestResult extends BaseResponse {

	/**
	 * Starts empty and stays empty when the body is blank.
	 */
	public ArrayList<VipPrice> vipPrices = new ArrayList<>();

	public int vipPriceSize(){
		return vipPrices != null ?  vipPrices.size() : 0;
	}

	public boolean isEmpty(){
		// Goes through vipPriceSize, so a null list also counts as empty.
		return vipPriceSize() <= 0;
	}

	public static class ResponseParser extends BaseResponseParser {
		@Override
		public BaseResponse parse(String bytes) throws IOException {
			VipPriceListRequestResult result = new VipPriceListRequestResult();
			super.parserBaseParam(result, bytes);
			if (StringUtil.isNotBlank(result.body)) {
				JSONObject json = JSONObject.parseObject(result.body);
				// Replaces the initial empty list with a new ArrayList of the parsed entries.
				result.vipPrices = new ArrayList<VipPrice>(JSON.parseArray(json.getString("vipPrices"), VipPrice.class));
			}
			return result;
		}
	}

}

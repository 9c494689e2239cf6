/*
 * Turns raw reply bytes into responses. parseResult() decodes the bytes as UTF-8 and passes the
 * text to parse(), which fills only the envelope. parserBaseParam() reads status, message, salt
 * and body, and decrypts the body with the session key when signing is on and the request's method
 * is 1. parser() maps the body JSON onto a given BaseResponse subclass and merges the envelope
 * into it. mRequest is set only in parseResult(), so other callers see the last request or null.
 */
package com.iflytek.domain.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.ByteCodec;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.crypto.RsaCrypto;
import com.iflytek.http.core.BaseHttpRequest;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class BaseResponseParser implements ResponseParser<BaseResponse> {
	protected BaseHttpRequest mRequest;

	public BaseResponse parse(String text) throws IOException {
		BaseResponse result = new BaseResponse();
		parserBaseParam(result, text);
		return result;
	}

	@Override
	public BaseResponse parseResult(BaseHttpRequest request, int statusCode, long contentLength, byte[] data, Map<String, String> headers) {
		mRequest = request;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		if (data != null) {
			BaseResponse result = null;
			try {
				buffer.write(data);
				result = parse(buffer.toString("utf-8"));
				return result;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtil.close(buffer);
				// drop the raw body text once it has been parsed
				if (result != null) {
					result.body = null;
				}
			}
		}
		// Null data or an I/O failure gives an empty response whose status is null, so
		// requestSuccess() is false.
		return new BaseResponse();
	}

	public void parserBaseParam(BaseResponse dest, String text) {
		if (dest == null || text == null) {
			return;
		}
		JSONObject classJsonObj = JSONObject.parseObject(text);
		// text must parse to a JSON object; keys it lacks leave dest's fields unchanged.
		if (classJsonObj.containsKey("status")) {
			dest.status = classJsonObj.getString("status");
		}
		if (classJsonObj.containsKey("message")) {
			dest.message = classJsonObj.getString("message");
		}
		if (classJsonObj.containsKey("salt")) {
			dest.salt = classJsonObj.getString("salt");
		}
		if (classJsonObj.containsKey("body")) {
			String bodyText = classJsonObj.getString("body");
			if (AuthorizedRequest.signEnabled && mRequest != null && mRequest.getMethod() == 1) {
				try {
					// A decode or decrypt failure is printed and leaves dest.body unset.
					byte[] bin = ByteCodec.decode(bodyText.getBytes("utf-8"));
					byte[] rawText = RsaCrypto.decrypt(UserSession.getInstance().key, bin);
					dest.body = new String(rawText);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				dest.body = bodyText;
			}
			if (mRequest != null) {
				Logger.debug("response", mRequest.getDescription() + " 返回包 = " + dest.body);
			}
		}

	}

	public BaseResponse parser(String text, Class clz) throws IllegalAccessException, InstantiationException {
		BaseResponse base = new BaseResponse();
		parserBaseParam(base, text);
		// clz needs an accessible no-argument constructor. A blank body keeps this empty instance.
		BaseResponse result = (BaseResponse) clz.newInstance();
		if (StringUtil.isNotBlank(base.body)) {
			result = (BaseResponse) JSON.parseObject(base.body, clz);
		}
		if (result == null) {
			result = (BaseResponse) clz.newInstance();
		}
		// The envelope is merged with or without a body, so a bodiless success still counts.
		result.merge(base);
		return result;
	}

}

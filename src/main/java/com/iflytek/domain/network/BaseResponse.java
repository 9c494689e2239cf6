/*
 * Holds the envelope fields shared by server replies. requestSuccess() is true only for status
 * "0", and needReauthorize() only for "40003". merge() copies status, message and salt, but not
 * body, from another response and does nothing for null.
 */
package com.iflytek.domain.network;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.http.core.Response;

public class BaseResponse extends Response {
	public static final String STATUS_NEEDAUTHORIZE = "40003";
	public static final String STATUS_SUCCESS = "0";

	transient public String status;
	transient public String message;
	transient public String salt;
	transient public String body;

	@JSONField(deserialize = false)
	public boolean requestSuccess() {
		return STATUS_SUCCESS.equals(status);
	}

	@JSONField(deserialize = false)
	public boolean needReauthorize() {
		return STATUS_NEEDAUTHORIZE.equals(status);
	}

	@JSONField(deserialize = false)
	public String getMessage() {
		return message;
	}

	@JSONField(deserialize = false)
	public void merge(BaseResponse other) {
		if (other != null) {
			status = other.status;
			message = other.message;
			salt = other.salt;
		}
	}
}

/*
 * Base result object that carries the request it came from and that request's tag. Both fields are
 * transient and marked not to be deserialized by fastjson, so neither is kept by Java
 * serialization nor set during JSON parsing.
 */
package com.iflytek.http.core;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Http请求返回对象
 *
 */
public class Response implements Serializable {
	private transient BaseHttpRequest mHttpRequest;
	private transient Object tag;

	@JSONField(deserialize=false)
	public void setHttpRequest(BaseHttpRequest request) {
		this.mHttpRequest = request;
	}
	
	@JSONField(deserialize=false)
	public BaseHttpRequest getHttpRequest() {
		return mHttpRequest;
	}

    @JSONField(deserialize=false)
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @JSONField(deserialize=false)
    public Object getTag() {
        return tag;
    }
}

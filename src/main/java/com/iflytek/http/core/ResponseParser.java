package com.iflytek.http.core;

import java.util.Map;

/**
 * Http请求返回结果解析器
 *
 * @param <T>
 *            结果对象类型，继承自 {@link com.iflytek.http.core.Response}
 */
public interface ResponseParser<T> {
	/**
	 * 返回请求结果对象
	 *
	 * @param request
	 *            Http请求对象
	 * @param statusCode
	 *            Http请求状态码
	 * @param networkTimeMs
	 *            Http请求时间
	 * @param data
	 *            Http返回字节缓冲数据
	 * @param responseHeaders
	 *            Http请求返回头信息
	 * @return 结果对象
	 */
	T parseResult(BaseHttpRequest request,  int statusCode,
				  long networkTimeMs, byte[] data, Map<String, String> responseHeaders);
}

/*
 * Builds GET requests whose whole query is made in the constructor. The URL is the base URL plus
 * "c/" and the endpoint, with version, appid and a data parameter. data is a JSON object of the
 * given params plus the base params from RequestParams; a null params map gives only the base
 * params.
 */
package com.iflytek.domain.network;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.http.core.GetRequest;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.UrlBuilder;

import java.util.ArrayList;

public abstract class SignedRequest extends GetRequest
{
public SignedRequest(RequestListener listener,String type,ParamMap params)
{
	super(buildSignedUrl(type, params), listener,type);
}
private static String buildSignedUrl(String type, ParamMap params)
{
	UrlBuilder urlBuilder=new UrlBuilder();
	urlBuilder.setBaseUrl(AppConfig.baseUrl+"c/").setEndpoint(type);
	urlBuilder.addParam("version", AppConfig.version);
	urlBuilder.addParam("appid", AppConfig.appId);
	JSONObject jsonObject = new JSONObject();
	if (params != null)
	{
		ArrayList<ParamMap.ParamEntry> entries = params.entries();
		for (int i = 0; i < entries.size(); i++)
		{
			String v = entries.get(i).value;
			jsonObject.put(entries.get(i).key, v);
		}
	}
	RequestParams.addBaseParams(jsonObject);
	urlBuilder.addParam("data", jsonObject.toJSONString());

	return urlBuilder.build();
}
}

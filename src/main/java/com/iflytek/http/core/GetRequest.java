package com.iflytek.http.core;

import com.iflytek.common.crashlog.LogUtil;

/**
 * 基于Get方式的Http请求对象
 *
 */
public abstract class GetRequest extends BaseHttpRequest {

    /**
     * Every GET URL, query included, is logged under the tag "url".
     */
    public GetRequest(String url, final RequestListener listener, String description) {
        super(Method.GET, url, listener,description);
        LogUtil.log("url", "get url = " + url);
    }
}

/*
 * Fixes the HTTP method to GET for request subclasses and logs the URL at debug level on
 * construction.
 */
package com.iflytek.http.core;

import com.iflytek.uvoice.common.log.Logger;

/**
 * 基于Get方式的Http请求对象
 *
 */
public abstract class GetRequest extends BaseHttpRequest {

    public GetRequest(String url, final RequestListener listener, String description) {
        super(Method.GET, url, listener,description);
        Logger.debug("url", "get url = " + url);
    }
}

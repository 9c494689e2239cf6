/*
 * Fixes the HTTP method to POST for request subclasses and logs the URL at debug level on
 * construction.
 */
package com.iflytek.http.core;

import com.iflytek.uvoice.common.log.Logger;

/**
 * 基于POST方式的Http请求对象
 *
 */
public abstract class PostRequest extends BaseHttpRequest {

    public PostRequest(String url, final RequestListener listener,String description){
        super(Method.POST, url, listener,description);
        Logger.debug("url","post url = "+url);
    }

}

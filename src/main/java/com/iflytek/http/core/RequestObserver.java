/*
 * Callbacks for one request's life in order; the status code and network time from the network
 * step are passed on again when parsing finishes.
 */
package com.iflytek.http.core;

/**
 * Http请求过程观察者，依次收到开始、网络返回、解析完成、结果送达
 */
public interface RequestObserver {
    void onRequestStart(BaseHttpRequest request);

    void onNetworkResponse(BaseHttpRequest request, int statusCode, long networkTimeMs);

    void onResponseParsed(BaseHttpRequest request, Response response, int statusCode, long networkTimeMs);

    void onResponseDelivered(BaseHttpRequest request, Response response);
}

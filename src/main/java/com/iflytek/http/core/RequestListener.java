package com.iflytek.http.core;

/**
 * Http请求结果监听
 */
public interface RequestListener {
    /**
     * @param response 解析后的结果；出错或超时时为createDefaultResponse()的默认结果
     * @param code     0 已送达，1 网络错误，2 超时
     */
    void onResponse(Response response, int code);
}

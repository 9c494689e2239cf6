/*
 * Builds a URL string from a base, an optional path, an endpoint and optional query parameters,
 * with each setter returning the builder for chaining. build joins the parts in that order,
 * GBK-encodes each parameter value, and passes the whole string through UrlCodec.encodeChineseGbk.
 */
package com.iflytek.http.core;

import com.iflytek.common.util.UrlCodec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Url构造器，用于辅助构建Url路径。
 *
 */
public class UrlBuilder {
    private String baseUrl;
    private String path;
    private String endpoint;
    private Map<String, String> params;

    /**
     * 设置基础URL，必须项
     *
     * @param baseUrl 基础URL
     * @return 自身引用
     */
    public UrlBuilder setBaseUrl(String baseUrl) {
        // Adds a trailing slash when one is missing so the next part joins cleanly, e.g. "api"
        // becomes "api/"; a null argument throws.
        if(baseUrl.endsWith("/")){
            this.baseUrl = baseUrl;
        } else {
            this.baseUrl = baseUrl + '/';
        }
        return this;
    }

    /**
     * 设置路径，可选项
     *
     * @param path 路径
     * @return 自身引用
     */
    public UrlBuilder setPath(String path) {
        if(path.endsWith("/")){
            this.path = path;
        } else {
            this.path = path + '/';
        }
        return this;
    }

    /**
     * 设置结点，必须项
     *
     * @param endpoint 节点
     * @return 自身引用
     */
    public UrlBuilder setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    /**
     * 增加参数，可选项
     *
     * @param key   键
     * @param value 值
     * @return 自身引用
     */
    public UrlBuilder addParam(String key, String value) {
        // A repeated key replaces the earlier value.
        if (params == null){
            params = new HashMap<String, String>();
        }
        params.put(key, value);
        return this;
    }

    /**
     * 生成Url地址
     *
     * @return Url字符串
     */
    public String build() {
        // baseUrl must be set first, since a null one throws here; an unset endpoint is appended
        // as the text "null".
        StringBuilder builder = new StringBuilder(baseUrl);
        if(path != null){
            builder.append(path);
        }
        builder.append(endpoint);
        if (params != null) {
            builder.append('?');
            boolean isFirstLoop = true;
            // Parameters follow HashMap iteration order, which need not match the order of
            // addParam calls.
            for (String key : params.keySet()) {
                if (isFirstLoop) {
                    isFirstLoop = false;
                } else {
                    builder.append('&');
                }
                builder.append(key).append('=').append(encodeParamValue(params.get(key)));
            }
        }
        return UrlCodec.encodeChineseGbk(builder.toString());
    }

    private static String encodeParamValue(String value) {
        // A null value stays null, and StringBuilder appends it as "null".
        if (value == null) {
            return null;
        }
        try {
            // URLEncoder writes a space as "+", which is replaced with "%20", so "a b" becomes
            // "a%20b"; if GBK is unsupported, the raw value is used.
            return URLEncoder.encode(value, "GBK").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}

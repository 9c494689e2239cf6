/*
 * Static holders for server address, app id, version text, channel and numeric version, read by
 * the request builders.
 */
package com.iflytek.domain.config;

/**
 * 应用配置：服务地址、应用id、接口版本和渠道
 */
public class AppConfig {
	public static String baseUrl;
	public static String appId;
	/** 接口版本，随每个请求发送 */
	public static String version;
	public static String channel;
	public static int versionNum;
}

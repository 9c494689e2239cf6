/*
 * Singleton that reads one string from the app_config preferences, at most once unless forced, and
 * hands it out afterwards.
 */
package com.iflytek.domain.config;

import android.content.Context;

import com.iflytek.common.util.PrefsUtil;

/**
 * 应用的本地配置值，启动时从本地读取，合成请求随请求发送
 */
public class AppConfigManager {
	private static final String PREFS = "app_config";
	private static final String KEY = "config_value";
	private static final AppConfigManager instance = new AppConfigManager();

	/**
	 * Starts as an empty string, so a read before load returns empty text.
	 */
	private String configValue = "";
	private boolean loaded;

	public static AppConfigManager getInstance() {
		return instance;
	}

	/**
	 * force为true时重新读取
	 */
	public void load(Context context, boolean force) {
		if (loaded && !force) {
			return;
		}
		configValue = PrefsUtil.getPrefs(context, PREFS).getString(KEY, "");
		loaded = true;
	}

	public String getConfigValue() {
		return configValue;
	}
}

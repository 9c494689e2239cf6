/*
 * Singleton for the logged-in user: init reads the JSON saved under user_info, saveUserInfo
 * replaces the user and writes it back, and being logged in means a non-blank id. A save that
 * leaves no user logged in also clears the session token through UserSession.
 */
package com.iflytek.domain.user;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.UserSession;

/**
 * 登录状态和当前用户信息，保存在本地，启动时读回
 */
public class UserManager {
	private static final String PREFS = "user_info";
	private static final String KEY = "user";
	private static final UserManager instance = new UserManager();

	public UserInfo userInfo = new UserInfo();

	public static UserManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		String text = PrefsUtil.getPrefs(context, PREFS).getString(KEY, null);
		// Missing, blank or unparsable text keeps the default empty UserInfo.
		if (StringUtil.isNotBlank(text)) {
			try {
				UserInfo info = JSON.parseObject(text, UserInfo.class);
				if (info != null) {
					userInfo = info;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存并持久化；传入空的UserInfo即退出登录，会话的token随之作废，之后的请求重新握手
	 */
	public void saveUserInfo(Context context, UserInfo info) {
		// The in-memory user changes at once; apply() writes the preferences in the background.
		userInfo = info != null ? info : new UserInfo();
		PrefsUtil.getPrefs(context, PREFS).edit().putString(KEY, JSON.toJSONString(userInfo)).apply();
		if (!isLoggedIn()) {
			UserSession.getInstance().clearToken();
		}
	}

	public boolean isLoggedIn() {
		return userInfo != null && StringUtil.isNotBlank(userInfo.id);
	}

	/**
	 * 刚登录的是新用户，需补全资料
	 */
	public boolean needsCompleteInfo() {
		// isNew and isVip count only while logged in, so stale flags of a logged-out record are
		// ignored.
		return isLoggedIn() && userInfo.isNew;
	}

	public boolean isVip() {
		return isLoggedIn() && userInfo.isVip;
	}

	public String getUserId() {
		return userInfo != null ? userInfo.id : null;
	}

	public String getPhone() {
		return userInfo != null ? userInfo.phone : null;
	}

	public String getUserName() {
		if (userInfo == null) {
			return null;
		}
		return StringUtil.isNotBlank(userInfo.nickname) ? userInfo.nickname : userInfo.phone;
	}

	public String getRecommendCode() {
		return userInfo != null ? userInfo.recommend_code : null;
	}

	/**
	 * 余额文本（服务端的声币数以百分之一为单位）；-1表示未知，显示"--"
	 */
	public String getCoins() {
		return userInfo == null || userInfo.coins < 0 ? "--" : PayOrder.getYuan(userInfo.coins);
	}
}

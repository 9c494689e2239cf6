/*
 * Singleton holding the token and public key from the handshake; the session counts as authorized
 * only when both are present, so clearing the token alone is enough to drop authorization.
 */
package com.iflytek.domain.config;

import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.crypto.RsaCrypto;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;

/**
 * 握手得到的会话：token和会话密钥
 */
public class UserSession {
	private static final UserSession instance = new UserSession();

	public String token;
	public PublicKey key;

	public static UserSession getInstance() {
		return instance;
	}

	/**
	 * 服务器下发的会话公钥；无法解析时密钥为空，会话仍未授权
	 */
	public void setKey(String encodedKey) {
		try {
			// Any exception here, a null encodedKey included, is caught and leaves key null.
			key = RsaCrypto.loadPublicKey(new ByteArrayInputStream(encodedKey.getBytes("UTF-8")));
		} catch (Exception e) {
			key = null;
			e.printStackTrace();
		}
	}

	public boolean isAuthorized() {
		return StringUtil.isNotBlank(token) && key != null;
	}

	public void clearToken() {
		token = null;
	}
}

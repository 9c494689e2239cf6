/*
 * Handshake reply parsed by Parser: parserBaseParam fills the base fields, then a non-blank body
 * is decoded by ByteCodec, RSA-decrypted with the handshake key and read as JSON for token and
 * key.
 */
package com.iflytek.domain.network;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.ByteCodec;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.crypto.RsaCrypto;

import java.io.IOException;
import java.security.PublicKey;

/**
 * 握手应答：会话token和Base64编码的会话公钥
 */
public class AuthResponse extends BaseResponse {
	public String token;
	public String key;

	public static class Parser extends BaseResponseParser {
		private final PublicKey publicKey;

		public Parser(PublicKey publicKey) {
			this.publicKey = publicKey;
		}

		@Override
		public BaseResponse parse(String text) throws IOException {
			AuthResponse result = new AuthResponse();
			// 应答体不是用会话密钥加密的，先原样取出
			mRequest = null;
			parserBaseParam(result, text);
			if (StringUtil.isNotBlank(result.body)) {
				try {
					byte[] raw = RsaCrypto.decrypt(publicKey, ByteCodec.decode(result.body.getBytes("utf-8")));
					JSONObject json = JSONObject.parseObject(new String(raw, "utf-8"));
					result.token = json.getString("token");
					result.key = json.getString("key");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}
}

/*
 * Handshake POST: the shared base parameters are RSA-encrypted with the given public key, signed
 * with an MD5 over the description, time, data, salt, version and appid, and sent as a multipart
 * text form. The same key goes to AuthResponse.Parser to decode the reply. getBody builds
 * bodyEntity, which getBodyContentType then reads for the boundary.
 */
package com.iflytek.domain.network;

import com.android.volley.AuthFailureError;
import com.iflytek.common.util.ByteCodec;
import com.iflytek.common.util.Md5Util;
import com.iflytek.common.util.UuidGenerator;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.crypto.RsaCrypto;
import com.iflytek.http.core.PostRequest;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.PublicKey;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * 握手：用应用公钥加密公共参数换取会话token和会话公钥，不等待授权。
 * 应答体由服务器私钥加密，用同一公钥解开。
 */
public class AuthRequest extends PostRequest {
	public static final String ENDPOINT = "app_auth";

	private final PublicKey publicKey;
	private HttpEntity bodyEntity;

	public AuthRequest(RequestListener listener, PublicKey publicKey) {
		super(AuthorizedRequest.buildUrl(ENDPOINT, null), listener, ENDPOINT);
		this.publicKey = publicKey;
	}

	/**
	 * Before getBody has run, bodyEntity is null and the superclass type is returned; afterwards
	 * the multipart type with its boundary matches the bytes that getBody produced.
	 */
	@Override
	public String getBodyContentType() {
		if (bodyEntity == null) {
			return super.getBodyContentType();
		}
		return bodyEntity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		String version = AppConfig.version;
		String appid = AppConfig.appId;
		// time and salt are new on each getBody call, so every build carries a new signature.
		String time = String.valueOf(System.currentTimeMillis());
		String salt = UuidGenerator.generate();
		String data = new RequestParams().buildBaseParams().toJSONString();
		try {
			data = ByteCodec.encode(RsaCrypto.encrypt(publicKey, data.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The sign covers the encrypted data text, so it is computed after encryption and with the
		// exact string placed in the form.
		String sign = Md5Util.md5(getDescription() + time + data + salt + version + appid);

		MultipartEntityBuilder multipart = MultipartEntityBuilder.create();
		multipart.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		multipart.setCharset(Charset.forName("UTF-8"));
		ContentType type = ContentType.create("text/plain", Charset.forName("UTF-8"));
		multipart.addTextBody("version", String.valueOf(version), type);
		multipart.addTextBody("appid", String.valueOf(appid), type);
		multipart.addTextBody("time", time, type);
		multipart.addTextBody("salt", salt, type);
		multipart.addTextBody("sign", sign, type);
		multipart.addTextBody("data", data, type);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			bodyEntity = multipart.build();
			bodyEntity.writeTo(bos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	@Override
	public Response createDefaultResponse() {
		return new AuthResponse();
	}

	@Override
	public ResponseParser<? extends Response> getResponseParser() {
		// Gets the key used for encryption so the reply body can be decrypted with it.
		return new AuthResponse.Parser(publicKey);
	}
}

/*
 * Base for multipart POST requests that carry a session token and, when signEnabled is set, an
 * RSA-encrypted, MD5-signed data field. startWithTimeout() first asks AuthManager for a session.
 * If a session is still pending, the request waits as a listener and is started from
 * onAuthorized() or timed out from onAuthFailed(). getBody() wraps the subclass's buildDataJson()
 * with version, appid, time and salt. notifyResponse() re-authorizes up to twice when the server
 * asks before passing the response on.
 */
package com.iflytek.domain.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.iflytek.common.util.ByteCodec;
import com.iflytek.common.util.Md5Util;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.UuidGenerator;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.crypto.RsaCrypto;
import com.iflytek.domain.network.AuthManager.AuthListener;
import com.iflytek.http.core.PostRequest;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.UrlBuilder;
import com.iflytek.uvoice.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 提供安全验证支持的请求
 */
public abstract class AuthorizedRequest extends PostRequest implements AuthListener {
	/**
	 * A static switch shared by all requests; BaseResponseParser also reads it to decide whether
	 * to decrypt reply bodies.
	 */
	public static boolean signEnabled = true;
	private int mode;
	private int reauthCount;
	private Context context;

	public MultipartEntityBuilder multipart;

	/**
	 * The token sent with this request, kept so notifyResponse() can tell whether the session has
	 * since received another token.
	 */
	private String token;

	public static String buildUrl(String type, String info) {
		UrlBuilder urlBuilder = new UrlBuilder();
		urlBuilder.setBaseUrl(AppConfig.baseUrl).setEndpoint(type);
		if (StringUtil.isNotBlank(info)) {
			urlBuilder.setPath(info);
		}
		return urlBuilder.build();
	}

	/**
	 * Headers are rebuilt on each start, so a restart after re-authorization sends the current
	 * token.
	 */
	private void addHeaderParams() {
		HashMap<String, String> headerParams = new HashMap<String, String>();
		String info = new RequestParams().buildBaseParams().toJSONString();
		Logger.debug("headerParam", "headerParam = " + info);
		headerParams.put("base_param", info);
		if (signEnabled) {
			token = UserSession.getInstance().token;
			headerParams.put("token", token);
		}
		setHeaders(headerParams);
	}

	public AuthorizedRequest(RequestListener listener, String city) {
		super(buildUrl(city, null), listener, city);
		initMultipart();
	}

	public AuthorizedRequest(RequestListener listener, String city, String xxx) {
		super(buildUrl(city, xxx), listener, city);
		initMultipart();
	}

	private void initMultipart() {
		multipart = MultipartEntityBuilder.create();
		multipart.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		multipart.setCharset(Charset.forName("UTF-8"));
	}

	@Override
	public void onAuthorized() {
		startWithTimeout(context, mode);
	}

	@Override
	public void onAuthFailed() {
		handleTimeout();
	}

	@Override
	protected void onResult(Object result) {
		notifyResponse((Response) result);
	}

	@Override
	protected void notifyResponse(Response resp) {
		if (signEnabled) {
			boolean needReauth = false;
			if (resp != null && resp instanceof BaseResponse) {
				if (((BaseResponse) resp).needReauthorize()) {
					needReauth = true;
				}
			}
			if (needReauth) {
				String currToken = UserSession.getInstance().token;
				// If the session token still ends with the token that was sent, it is cleared and
				// a new one is fetched, at most twice per request. Otherwise another request has
				// already renewed the token, so this one is simply resent. A third reauth reply
				// goes to the listener as is.
				if (currToken != null && currToken.endsWith(token)) {
					if (reauthCount < 2) {
						reauthCount++;
						// The pending timeout is cancelled so it cannot fire while the request
						// waits for a new token.
						if (mTimeoutHandler != null) {
							mTimeoutHandler.removeCallbacksAndMessages(null);
						}
						UserSession.getInstance().clearToken();
						AuthManager.getInstance(context).ensureAuthorized(this);
						return;
					}
				} else {
					startWithTimeout(context, mode);
					return;
				}
			}
		}
		super.notifyResponse(resp);
	}

	/**
	 * 获取实体类型
	 */
	@Override
	public String getBodyContentType() {
		// Before getBody() has run, the parent's type is used; after that it is the built
		// multipart type.
		if (bodyEntity == null) {
			return super.getBodyContentType();
		}
		return bodyEntity.getContentType().getValue();
	}

	private HttpEntity bodyEntity;

	/**
	 * 当前请求的参数列表。【数据类型：二进制】
	 */
	@Override
	public final byte[] getBody() throws AuthFailureError {
		String data;

		initMultipart();
		ParamMap params = new ParamMap();
		String version = AppConfig.version;
		params.put("version", version);
		String appid = AppConfig.appId;
		params.put("appid", appid);

		data = buildDataJson();
		Logger.debug("post body", "data = " + data);
		if (signEnabled) {
			long time = System.currentTimeMillis();
			params.put("time", String.valueOf(time));
			String salt = UuidGenerator.generate();
			params.put("salt", salt);

			// If encryption fails, the body is not built and the request fails.
			try {
				// The JSON is encrypted with the session key from UserSession, so the body can
				// only be built after authorization.
				byte[] encrypt = RsaCrypto.encrypt(UserSession.getInstance().key, data.getBytes("UTF-8"));
				data = ByteCodec.encode(encrypt);
			} catch (Exception e) {
				e.printStackTrace();
				throw new AuthFailureError("encrypt failed", e);
			}

			// At this point data is the encoded ciphertext, so the signature covers what is sent,
			// not the plain JSON. The fields are joined in this order with no separators.
			String sign = String.format("%s%s%s%s%s%s", getDescription(), time, data, salt, version, appid);
			params.put("sign", Md5Util.md5(sign));
		}

		params.put("data", data);

		ArrayList<ParamMap.ParamEntry> entries = params.entries();
		int count = entries.size();

		for (int i = 0; i < count; i++) {
			StringBody stringBody = null;
			try {
				// Values are encoded with the platform default charset, not the UTF-8 set on the
				// builder.
				stringBody = new StringBody(entries.get(i).value, Charset.defaultCharset());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(stringBody==null)
				continue;
			// multipart is rebuilt at the top of getBody(), so a resend carries each part once.
			multipart.addPart(entries.get(i).key, stringBody);
		}

		// Hook for subclasses to add parts after the standard fields and before the entity is
		// built; the default adds none.
		onPrepareParts();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			bodyEntity = multipart.build();
			bodyEntity.writeTo(bos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	public void onPrepareParts() {
	}

	public abstract String buildDataJson();

	@Override
	public void startWithTimeout(android.content.Context context, int mode) {
		// Without a context the request never starts and no listener is told.
		if (context != null) {
			this.context = context.getApplicationContext();
		} else {
			return;
		}
		if (signEnabled) {
			this.mode = mode;
			// When the session is not yet authorized, this call only queues the request, and
			// onAuthorized() starts it later.
			boolean authOK = AuthManager.getInstance(this.context).ensureAuthorized(this);
			if (authOK) {
				addHeaderParams();
				super.startWithTimeout(this.context, mode);
			}
		} else {
			addHeaderParams();
			super.startWithTimeout(this.context, mode);
		}
	}
}

/*
 * Obtains a session token for requests. ensureAuthorized() returns true at once when the session
 * is already authorized. Otherwise it queues the listener and starts an AuthRequest if none is in
 * flight. A successful response with a token stores the token and key in UserSession and calls
 * onAuthorized() on every queued listener. Failures are retried one second apart; after the fifth
 * failure every queued listener gets onAuthFailed(). Either outcome empties the queue.
 */
package com.iflytek.domain.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.R;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.crypto.RsaCrypto;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

public class AuthManager implements RequestListener
{

	public static interface AuthListener
	{
		void onAuthorized();

		void onAuthFailed();
	}

	private final Context context;
	private AuthRequest authRequest;
	private PublicKey publicKey;
	private static AuthManager instance;

	public static AuthManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new AuthManager(context);
		}
		return instance;
	}

	public AuthManager(Context context)
	{
		// Only the application context is kept, so the shared instance does not hold a
		// shorter-lived context. A key that fails to load leaves publicKey null, and it is passed
		// as null to each AuthRequest.
		this.context = context.getApplicationContext();
		InputStream stream = this.context.getResources().openRawResource(R.raw.adsring);
		try
		{
			try
			{
				this.publicKey = RsaCrypto.loadPublicKey(stream);
			}
			catch (Exception e)
			{
				publicKey = null;
				e.printStackTrace();

			}
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}

	private final List<AuthListener> listeners = new ArrayList<AuthListener>();
	private int retryCount;
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			// Message 1 is the delayed retry posted by retryAuthorization(). It sends a fresh
			// AuthRequest.
			case 1:
				requestAuthorization();
				break;
			}
		}
	};

	public synchronized boolean ensureAuthorized(AuthListener authRequestListener)
	{
		boolean authorized = true;
		if (!UserSession.getInstance().isAuthorized())
		{
			authorized = false;
			// authRequest is non-null only while a request is in flight, so callers arriving
			// meanwhile just join the queue. A fresh start resets retryCount and drops any pending
			// retry message.
			if (authRequest == null)
			{
				retryCount = 0;
				handler.removeCallbacksAndMessages(null);
				requestAuthorization();
			}
			listeners.add(authRequestListener);
		}
		return authorized;
	}

	private void requestAuthorization()
	{
		authRequest = new AuthRequest(this, publicKey);
		authRequest.start(context);
	}

	private void cancelAuthorization()
	{
		if (authRequest != null)
		{
			authRequest.cancelRequest();
			authRequest = null;
		}
	}

	@Override
	public void onResponse(Response resp, int errorNo)
	{
		cancelAuthorization();
		if (errorNo == 0)
		{
			AuthResponse authResponse = (AuthResponse) resp;
			if (authResponse.requestSuccess() && StringUtil.isNotBlank(authResponse.token))
			{
				handleAuthResponse(authResponse);
			}
			else
			{
				retryAuthorization();
			}
		}
		else
		{
			retryAuthorization();
		}

	}

	private void handleAuthResponse(AuthResponse authResponse)
	{
		UserSession.getInstance().token = authResponse.token;
		UserSession.getInstance().setKey(authResponse.key);

		if (UserSession.getInstance().isAuthorized())
		{
			for (AuthListener listener : listeners)
			{
				try
				{
					listener.onAuthorized();
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
			listeners.clear();
		}
		else
		{
			retryAuthorization();
		}
	}

	private void retryAuthorization()
	{
		// Counting from 0 at a fresh start, failures 1 to 4 schedule a retry and the fifth gives
		// up. At most five requests are sent per round.
		if (++retryCount >= 5)
		{
			for (AuthListener listener : listeners)
			{
				try
				{
					listener.onAuthFailed();
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
			listeners.clear();
		}
		else
		{
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

}

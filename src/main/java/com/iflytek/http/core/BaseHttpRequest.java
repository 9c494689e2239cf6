/*
 * Base class for Volley requests that turns each outcome into one call on a RequestListener. The
 * codes are 0 with the parsed result, 1 with a default response after a Volley error, and 2 with a
 * default response when its own timer fires. start adds the request to one shared static queue and
 * arms a timeout message. Volley then parses on its worker thread through the subclass's
 * ResponseParser and delivers through deliverResponse to notifyResponse. Delivery and cancel clear
 * the listener fields, so later paths find null and stay silent.
 */
package com.iflytek.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基础非阻塞Http请求对象
 *
 */
@SuppressWarnings("rawtypes")
public abstract class BaseHttpRequest extends Request {
    /**
     * Volatile because the delivery, error and timeout paths read and clear it.
     */
    private volatile RequestListener listener;
    private String description;
    private static RequestQueue requestQueue = null;
    private List<RequestObserver> listeners = new ArrayList<RequestObserver>();


    @Override
    protected void deliverResponse(Object response) {
        onResult(response);
    }

    protected void onResult(Object result) {
        notifyResponse((Response) result);
    }

    private Map<String, String> headers;

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers set here replace Volley's defaults entirely instead of adding to them.
        return headers != null ? headers : super.getHeaders();
    }

    public BaseHttpRequest(int method, String url, RequestListener listener, String description) {
        // The error listener is built before this object exists, so the request is handed to it
        // after super returns; it needs the request to build default responses.
        super(method, url, new ErrorListener(listener));
        this.listener = listener;
        this.description = description;
        ((ErrorListener) getErrorListener()).setRequest(this);
    }

    public void setListener(final RequestListener listener) {
        this.listener = listener;
    }

    public String getDescription() {
        return this.description;
    }

    public static RequestQueue getRequestQueue(Context context) {
        // Lazily creates one queue shared by all requests, checking again under the lock so only
        // one thread creates it.
        if (requestQueue == null) {
            synchronized (GetRequest.class) {
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(context);
            }
        }
        return requestQueue;
    }

    public void start(Context context) {
        startWithTimeout(context, 30000);
    }

    public void startWithTimeout(Context context, int timeOut) {
        Log.d("Request", "startRequest: " + this.getUrl());
        // With a null context nothing is queued and no callback ever fires.
        if (context != null) {
            RequestQueue queue = getRequestQueue(context.getApplicationContext());
            // Tagging the request with itself lets cancelAll(this) in cancelRequest match this
            // exact request.
            setTag(this);
            for (RequestObserver l : listeners) {
                l.onRequestStart(this);
            }
            queue.add(this);
            if (timeOut > 0) {
                // The Handler binds to the calling thread, so a positive timeout needs a thread
                // with a Looper; restarting removes any pending timeout before arming a new one.
                if (this.mTimeoutHandler == null)
                    this.mTimeoutHandler = new TimeoutHandler(this);
                this.mTimeoutHandler.removeMessages(0);
                this.mTimeoutHandler.sendEmptyMessageDelayed(0, timeOut);
            }
        }
    }

    /**
     * Stops the queued request, detaches both listeners so no callback follows, and removes any
     * pending timeout message.
     */
    public void cancelRequest() {
        // Volley drops its error listener on cancel, so it is taken first.
        ErrorListener errorListener = (ErrorListener) getErrorListener();
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
        this.listener = null;
        if (errorListener != null) {
            errorListener.setListener(null);
        }
        if (this.mTimeoutHandler != null) {
            this.mTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    protected com.android.volley.Response<Response> parseNetworkResponse(NetworkResponse response) {
        Response parsedResponse = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            for (RequestObserver l : listeners) {
                // Runs on Volley's worker thread; if the parser throws, the subclass's default
                // response is used instead.
                l.onNetworkResponse(this, response.statusCode, response.networkTimeMs);
            }
            if (response != null) {
                parsedResponse = this.getResponseParser().parseResult(this, response.statusCode,
                        response.networkTimeMs, response.data, response.headers);
                if (parsedResponse != null) {
                    parsedResponse.setTag(getTag());
                }
            }
        } catch (Exception e) {
            parsedResponse = createDefaultResponse();
            e.printStackTrace();
        } finally {
            for (RequestObserver l : listeners) {
                l.onResponseParsed(this, parsedResponse, response.statusCode, response.networkTimeMs);
            }
        }
        return com.android.volley.Response.success(parsedResponse, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void notifyResponse(Response response) {
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacksAndMessages(null);
        }
        // Copied to a local so a concurrent clear cannot null it between the check and the call.
        RequestListener listener = this.listener;
        if (response != null) {
            response.setHttpRequest(this);
        }
        if (listener != null) {
            listener.onResponse(response, 0);
        }
        // Cleared after the callback so a late timeout or error cannot deliver a second result.
        this.listener = null;
        ErrorListener errorListener = (ErrorListener) getErrorListener();
        if (errorListener != null) {
            errorListener.setListener(null);
        }
        for (RequestObserver l : listeners) {
            l.onResponseDelivered(this, response);
        }
    }

    protected TimeoutHandler mTimeoutHandler;

    /**
     * Called from TimeoutHandler; it reports code 2, then cancels, which clears both listeners.
     */
    protected void handleTimeout() {
        RequestListener listener = this.listener;
        if (listener != null) {
            Response response = createDefaultResponse();
            response.setTag(getTag());
            response.setHttpRequest(this);
            listener.onResponse(response, 2);
        }
        cancelRequest();
    }

    public abstract Response createDefaultResponse();

    public abstract ResponseParser<? extends Response> getResponseParser();

    private static class ErrorListener implements com.android.volley.Response.ErrorListener {

        private BaseHttpRequest request;
        private volatile RequestListener listener;

        public ErrorListener(final RequestListener listener) {
            this.listener = listener;
        }

        public void setRequest(BaseHttpRequest request) {
            this.request = request;
        }

        public void setListener(final RequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            RequestListener listener = this.listener;
            if (listener != null) {
                Response response = request.createDefaultResponse();
                response.setTag(request.getTag());
                response.setHttpRequest(request);
                listener.onResponse(response, 1);
            }
            this.listener = null;
            // Also clears the request's listener so the timeout path cannot report again.
            request.setListener(null);
        }
    }

    public static class TimeoutHandler extends Handler {
        /**
         * Held weakly, so a pending timeout message does not keep a finished request reachable.
         */
        private WeakReference<BaseHttpRequest> requestRef;

        public TimeoutHandler(BaseHttpRequest request) {
            this.requestRef = new WeakReference<BaseHttpRequest>(request);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseHttpRequest request = requestRef.get();
            if (request != null) {
                request.handleTimeout();
            }
        }
    }
}

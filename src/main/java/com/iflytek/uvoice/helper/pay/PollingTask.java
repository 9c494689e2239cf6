/*
 * Re-sends a request built by createRequest at a fixed interval until checkResult accepts a
 * response, maxRetries requests have been sent, or stop is called. start resets the counter and
 * sends the first request at once. Each onResponse then either ends the run or schedules the next
 * poll on a main-thread handler after intervalMs. The stopped flag guards both poll and
 * onResponse, so a late response or a queued runnable does nothing once the run has ended.
 */
package com.iflytek.uvoice.helper.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;

/**
 * 轮询：按间隔重发createRequest()的请求，直到checkResult为真、次数用完或stop()。
 * checkResult为真时由子类通知onFinished；请求失败通知onFailed后继续轮询；
 * 次数用完仍无结果时通知onSuccess。
 */
public abstract class PollingTask implements RequestListener
{
    public interface Listener
    {
        void onSuccess(PollingTask task);

        void onFailed(BaseResponse response, PollingTask task);

        void onFinished(BaseResponse response, PollingTask task);

        void onStepCompleted(int current, int total, PollingTask task);

        void onDelayChanged(int current, long delay, PollingTask task);
    }

    protected Listener listener;
    private long intervalMs = 3000;
    private int maxRetries = 10;
    private int count;
    /**
     * Starts true, so nothing polls until start clears it.
     */
    private boolean stopped = true;
    private Context context;
    private AuthorizedRequest request;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable pollRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            poll();
        }
    };

    public abstract AuthorizedRequest createRequest();

    public abstract boolean checkResult(BaseResponse result);

    public void setIntervalMs(long intervalMs)
    {
        this.intervalMs = intervalMs;
    }

    public void setMaxRetries(int maxRetries)
    {
        this.maxRetries = maxRetries;
    }

    public void start(Context context, Listener listener)
    {
        // Calling stop first cancels any previous run and its queued poll before the state is
        // reset.
        stop();
        this.context = context;
        this.listener = listener;
        count = 0;
        stopped = false;
        poll();
    }

    public void stop()
    {
        stopped = true;
        handler.removeCallbacks(pollRunnable);
        if (request != null)
        {
            request.cancelRequest();
            request = null;
        }
    }

    private void poll()
    {
        if (stopped)
        {
            return;
        }
        // count is the number of requests sent. With maxRetries 10, the run ends after the tenth
        // response if none was accepted.
        count++;
        request = createRequest();
        request.start(context);
    }

    @Override
    public void onResponse(Response response, int code)
    {
        // Cleared first, so a later stop does not cancel a request that has already answered.
        request = null;
        if (stopped)
        {
            return;
        }
        BaseResponse result = response instanceof BaseResponse ? (BaseResponse) response : null;
        // checkResult is consulted only for code 0, and it receives null when the response is not
        // a BaseResponse.
        if (code == 0 && checkResult(result))
        {
            stopped = true;
            return;
        }
        if (code != 0 && listener != null)
        {
            listener.onFailed(result, this);
        }
        // Checked again because the onFailed listener may have called stop.
        if (stopped)
        {
            return;
        }
        // Failed and unaccepted responses both count here. With maxRetries 3, responses 1 and 2
        // schedule another poll, and response 3 ends the run with onSuccess.
        if (count >= maxRetries)
        {
            stopped = true;
            if (listener != null)
            {
                listener.onSuccess(this);
            }
            return;
        }
        handler.postDelayed(pollRunnable, intervalMs);
    }
}

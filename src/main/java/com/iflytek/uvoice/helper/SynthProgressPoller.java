/*
 * Runs a self-reposting Runnable on the main looper every 200ms, passing the same index and this
 * poller to each tick until stop is called.
 */
package com.iflytek.uvoice.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程上定时回调，用于让合成进度逐步走动，直到stop
 */
public class SynthProgressPoller {
    private static final long TICK_MS = 200;

    public interface SynthProgressCallback {
        void onProgressTick(int index, SynthProgressPoller poller);
    }

    private final SynthProgressCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;

    public SynthProgressPoller(SynthProgressCallback callback) {
        this.callback = callback;
    }

    /** index为作品在列表中的位置，随每次回调传回 */
    public void start(final int index) {
        stopped = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                callback.onProgressTick(index, SynthProgressPoller.this);
                // Checked again so that a callback calling stop() during the tick ends the chain
                // without another post.
                if (!stopped) {
                    handler.postDelayed(this, TICK_MS);
                }
            }
        }, TICK_MS);
    }

    public void stop() {
        stopped = true;
        // Removing all pending messages also drops a tick that was posted but has not run yet.
        handler.removeCallbacksAndMessages(null);
    }
}

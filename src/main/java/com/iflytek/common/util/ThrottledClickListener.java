/*
 * Drops clicks that arrive within intervalMillis of the last accepted one and passes the rest to
 * onThrottledClick.
 */
package com.iflytek.common.util;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClickTime;
    private long intervalMillis;

    public ThrottledClickListener(long millis) {
        this.intervalMillis = 2000L;
        this.intervalMillis = millis;
    }

    @Override
    public void onClick(View v) {
        if (this.isIntervalElapsed()) {
            this.onThrottledClick(v);
        }

    }

    private boolean isIntervalElapsed() {
        // lastClickTime starts at 0, so the first click passes; rejected clicks leave the window
        // unchanged.
        boolean isOk = System.currentTimeMillis() - this.lastClickTime > this.intervalMillis;
        if (isOk) {
            this.lastClickTime = System.currentTimeMillis();
        }

        return isOk;
    }

    public abstract void onThrottledClick(View view);
}

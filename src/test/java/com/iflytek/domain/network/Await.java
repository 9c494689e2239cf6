/*
 * Stores whatever response and code are delivered. waitFor runs the Robolectric main looper in 20
 * ms steps with real sleeps between them, so background work can post its result, and stops once a
 * code of 0 or more arrives or 20 seconds pass.
 */
package com.iflytek.domain.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;

import java.time.Duration;

/** Listener that a test waits on while the main looper runs (Volley delivers there). */
public class Await implements RequestListener {
    public Response response;
    /**
     * -1 marks that nothing has been delivered yet; waitFor's loop relies on delivered codes being
     * 0 or more.
     */
    public int code = -1;

    @Override
    public void onResponse(Response response, int code) {
        this.response = response;
        this.code = code;
    }

    public Await waitFor() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (code < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // On timeout it returns with code still -1, which the callers' assertions then catch.
        return this;
    }
}

// Stand-in, on the JVM host (Robolectric), for the frame-timed scroll animation: the host's clock
// does not move while queued work runs, so a scroll that re-posts itself until its time is up
// would never end. Here an animated scroll reaches its target at the first step.
package com.iflytek.uvoice;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Scroller.class)
public class ShadowScroller {
    @RealObject
    private Scroller real;

    @Implementation
    protected boolean computeScrollOffset() {
        if (real.isFinished()) {
            return false;
        }
        real.abortAnimation();
        return true;
    }
}

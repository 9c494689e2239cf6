package com.ringshow.animation;

import android.view.View;
import android.view.animation.Animation;

/**
 * Stand-in for the ring-show animation library: plays one view animation on a target view.
 */
public class RingShowAnimation {
    private final Animation animation;
    private View target;

    RingShowAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setTarget(View target) {
        this.target = target;
    }

    public void start() {
        if (target != null) {
            target.startAnimation(animation);
        }
    }
}

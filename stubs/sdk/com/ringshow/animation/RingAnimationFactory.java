package com.ringshow.animation;

import android.content.Context;
import android.view.animation.AnimationUtils;

/**
 * Stand-in for the ring-show animation library: builds an animation from an anim resource id.
 */
public class RingAnimationFactory {

    public static RingShowAnimation create(Context context, int animId) {
        return new RingShowAnimation(AnimationUtils.loadAnimation(context, animId));
    }
}

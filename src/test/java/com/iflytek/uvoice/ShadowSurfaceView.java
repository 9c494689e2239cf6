// Stand-in, on the JVM host (Robolectric), for the window's surface behind a SurfaceView: the host
// gives the view a holder without a surface and never reports one created, so a player that waits
// for its display would never start. Here, as on a device, the holder has a valid surface and its
// callbacks hear surfaceCreated when the view is attached to the window.
package com.iflytek.uvoice;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowSurfaceView extends org.robolectric.shadows.ShadowSurfaceView {
    private final Holder holder = new Holder();

    private static class Holder extends FakeSurfaceHolder {
        private Surface surface;

        @Override
        public Surface getSurface() {
            if (surface == null || !surface.isValid()) {
                surface = new Surface(new SurfaceTexture(0));
            }
            return surface;
        }
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }
}

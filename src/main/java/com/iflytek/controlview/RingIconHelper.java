/*
 * Builds one-image Spanned text from a drawable resource id by writing the id as the src of an
 * HTML img tag and letting Html.fromHtml call back into an image getter. The builders store the
 * caller's application context in the shared helper before parsing, because the getter reads that
 * stored field during the callback rather than receiving a context. The fixed icon methods
 * delegate to the two generic builders, and every one of them requests a 26 by 16 dp size.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

/**
 * Lazily created shared instance that keeps the application context of the last context passed in, so the image getters can
 * load resources.
 */
public class RingIconHelper {
    private static RingIconHelper instance;
    private Context context;

    public static RingIconHelper getInstance() {
        if (instance == null) {
            instance = new RingIconHelper();
        }
        return instance;
    }

    /**
     * The size is fixed at 26 by 16 dp whatever the drawable's own dimensions.
     */
    public Spanned getImageSpanned(Context context, int resourceId) {
        this.context = context.getApplicationContext();
        String source = "<img src='" + resourceId + "' align = 'center'/>";
        return Html.fromHtml(source, new SizedImageGetter(26, 16), null);
    }

    /**
     * A null context returns null and leaves the stored context as it was; w and h are dp values
     * that are converted to pixels only when the getter runs.
     */
    public Spanned getSizedImageSpanned(Context context, int resourceId, int w, int h) {
        if (context != null) {
            this.context = context.getApplicationContext();
            String source = "<img src='" + resourceId + "' align = 'center'/>";
            return Html.fromHtml(source, new SizedImageGetter(w, h), null);
        }
        return null;
    }

    /**
     * Sizes the drawable to its intrinsic dimensions instead of scaling it, and reads the same
     * stored context as the sized getter.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            int id = 0;
            Drawable drawable = null;
            // A source that fails to parse leaves id at 0, so the id > 0 check below skips loading
            // and a null drawable is returned.
            try {
                id = Integer.parseInt(source);
            } catch (Exception e) {

            }
            if (id > 0) {
                drawable = context.getResources().getDrawable(id);
                int intrinsicHeight = drawable.getIntrinsicHeight();
                int intrinsiWidth = drawable.getIntrinsicWidth();
                drawable.setBounds(0, 0, intrinsiWidth, intrinsicHeight);
            }
            return drawable;
        }
    };

    // scales the drawable to the given size in dp
    private class SizedImageGetter implements Html.ImageGetter {
        private int width;
        private int height;

        public SizedImageGetter(int w, int h) {
            this.width = w;
            this.height = h;
        }

        @Override
        public Drawable getDrawable(String source) {
            int id = 0;
            Drawable drawable = null;
            // Without a stored context no resource can be loaded, so the getter returns null.
            if (context != null) {
                try {
                    id = Integer.parseInt(source);
                } catch (Exception e) {

                }
                if (id > 0) {
                    drawable = context.getResources().getDrawable(id);
                    // Bounds come from the requested dp size rather than the intrinsic size, e.g.
                    // 26 by 16 dp at density 2 gives 52 by 32 px.
                    int intrinsicHeight = DensityUtils.dpToPx(height, context);
                    int intrinsiWidth = DensityUtils.dpToPx(width, context);
                    drawable.setBounds(0, 0, intrinsiWidth, intrinsicHeight);
                }
            }
            return drawable;
        }
    }

    public Spanned getFreeIconSpanned(Context context) {
        return getSizedImageSpanned(context, R.drawable.ringtype_free1, 26, 16);
    }

    public Spanned getColorRingSpanned(Context context) {
        return getImageSpanned(context, R.drawable.ring_colorring);
    }

    public Spanned getNewIconSpanned(Context context) {
        return getImageSpanned(context, R.drawable.ringtype_new);
    }

    public Spanned getHotIconSpanned(Context context) {
        return getImageSpanned(context, R.drawable.ringtype_hot);
    }

    public Spanned getSmsIconSpanned(Context context) {
        return getImageSpanned(context, R.drawable.icon_sms);
    }

}

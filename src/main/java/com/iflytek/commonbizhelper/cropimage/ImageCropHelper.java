/*
 * Detaches the image from an ImageView; null views are ignored. A DraweeView loses its controller.
 * Any other view has a running frame animation stopped and its drawable cleared.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.facebook.drawee.view.DraweeView;

/**
 * 图片显示的释放
 */
public class ImageCropHelper {

    /** 停止动画并释放视图持有的图片 */
    public static void releaseImage(ImageView view) {
        if (view == null) {
            return;
        }
        if (view instanceof DraweeView) {
            ((DraweeView) view).setController(null);
            return;
        }
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        view.setImageDrawable(null);
    }
}

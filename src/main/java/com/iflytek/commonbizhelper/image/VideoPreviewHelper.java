/*
 * Animates a full-screen SimpleDraweeView so it seems to grow out of a thumbnail and shrink back
 * into it. zoomIn computes scale and pivot once from the window positions of the thumbnail and the
 * container, and stores them in fields along with the view. zoomOut replays that geometry in
 * reverse, so it depends on an earlier zoomIn. state records which direction the last call went.
 */
package com.iflytek.commonbizhelper.image;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 素材图片全屏预览：从列表中的小图放大到全屏，再缩回
 */
public class VideoPreviewHelper {
    public static final int STATE_SHOWING = 0;
    public static final int STATE_HIDDEN = 1;
    private static final long DURATION = 250;

    private int state = STATE_HIDDEN;
    private SimpleDraweeView zoomView;
    private float pivotX;
    private float pivotY;
    private float scaleX;
    private float scaleY;

    public int getState() {
        return state;
    }

    /**
     * 放大显示：filePath为本地已编辑图片的地址，为空时显示url
     */
    public void zoomIn(ViewGroup container, SimpleDraweeView from, SimpleDraweeView zoomView, String filePath, String url) {
        this.zoomView = zoomView;
        ImageLoader.load(zoomView, filePath != null ? filePath : url);
        int[] fromPos = new int[2];
        int[] containerPos = new int[2];
        from.getLocationInWindow(fromPos);
        container.getLocationInWindow(containerPos);
        // Clamped to 1 so that a container not yet laid out does not cause a division by zero.
        int width = Math.max(container.getWidth(), 1);
        int height = Math.max(container.getHeight(), 1);
        scaleX = (float) from.getWidth() / width;
        scaleY = (float) from.getHeight() / height;
        // Scaling by s about pivot p maps local x to p + s(x - p), so the view's left edge (x 0)
        // lands o pixels right when p(1 - s) = o. E.g. a 200 px thumbnail at offset 300 in a 1000
        // px container gives s = 0.2 and pivot 375. The 0.01 floor avoids dividing by zero when
        // the thumbnail is as large as the container.
        pivotX = (fromPos[0] - containerPos[0]) / Math.max(1f - scaleX, 0.01f);
        pivotY = (fromPos[1] - containerPos[1]) / Math.max(1f - scaleY, 0.01f);
        zoomView.setVisibility(View.VISIBLE);
        zoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomOut();
            }
        });
        zoomView.startAnimation(scale(scaleX, 1f, scaleY, 1f));
        state = STATE_SHOWING;
    }

    public void zoomOut() {
        if (zoomView != null && state == STATE_SHOWING) {
            final SimpleDraweeView view = zoomView;
            AnimationSet out = scale(1f, scaleX, 1f, scaleY);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (state == STATE_HIDDEN) {
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            zoomView.startAnimation(out);
        }
        // Set even when no animation runs; the end listener checks it, so a zoomIn started during
        // the shrink keeps the view visible.
        state = STATE_HIDDEN;
    }

    private AnimationSet scale(float fromX, float toX, float fromY, float toY) {
        AnimationSet set = new AnimationSet(true);
        // Both the grow and the shrink use the pivot stored by the last zoomIn and last 250 ms.
        set.addAnimation(new ScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY));
        set.setDuration(DURATION);
        return set;
    }
}

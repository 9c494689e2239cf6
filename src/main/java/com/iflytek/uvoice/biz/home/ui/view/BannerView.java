/*
 * Shows a list of Banner images in an auto-flipping carousel with a row of position dots, and
 * reports taps as banner clicks. setBanners hides the whole banner area for an empty list.
 * Otherwise it reuses, adds or removes flipper children so there is one image view per banner,
 * loads each image at a size derived from the screen width, restarts flipping and rebuilds the
 * dots. The flipper's listener keeps the dots in step with the shown child and maps a tapped child
 * back to the list by its index.
 */
package com.iflytek.uvoice.biz.home.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.iflytek.addubbing.R;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.domain.bean.Banner;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.FlipperListener;
import com.iflytek.uvoice.util.CollectionUtil;

import java.util.List;

public class BannerView extends FrameLayout {

    private View bannerLayout;
    private EnViewFlipper flipper;
    private LinearLayout dotsLayout;
    private List<Banner> banners;
    private final ResizeOptions resizeOptions;

    private OnBannerClickListener bannerClickListener;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.fragment_home_banner, this);

        bannerLayout = findViewById(R.id.banner_layout);
        flipper = (EnViewFlipper) bannerLayout.findViewById(R.id.banner_flipper);

        flipper.setEnterResIds(R.anim.push_left_in, R.anim.push_right_in);
        flipper.setExitResIds(R.anim.push_left_out, R.anim.push_right_out);
        flipper.setFlipInterval(5000);
        flipper.setFlipListener(new FlipperListener() {
            @Override
            public void onChildShown(int index, boolean flag) {
                // Marks the dot whose index equals the shown child and resets all the others. It
                // reads the dotsLayout field at call time; that field is assigned just after this
                // listener is set.
                int count = dotsLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (index == i) {
                        dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.recm_banner_dot_sel);
                    } else {
                        dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.recm_banner_dot_nor);
                    }
                }
            }

            @Override
            public boolean onChildClick(View view, int position) {
                // Checks the position against the list last given to setBanners, so a tap on an
                // out-of-range child is dropped. True is returned whether or not a listener was
                // called.
                if(!CollectionUtil.isEmpty(banners) && position >= 0 && position < banners.size()) {
                    Banner banner = banners.get(position);
                    if(bannerClickListener != null) {
                        bannerClickListener.onBannerClick(banner, position);
                    }
                }
                return true;
            }
        });
        dotsLayout = (LinearLayout) bannerLayout.findViewById(R.id.banner_dots);

        // Example on a 1080 px wide screen: width (int)(1080 × 0.67) = 723, and height (int)(723 /
        // 1080 × 556 × 0.67) = 249, so images load at 723 × 249.
        int bannerWidth = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.67f);
        int bannerHeight = (int) (bannerWidth / 1080f * 556f * 0.67f);
        resizeOptions = new ResizeOptions(bannerWidth, bannerHeight);
    }

    public void setBanners(List<Banner> banners) {
        if(!CollectionUtil.isEmpty(banners)) {
            bannerLayout.setVisibility(View.VISIBLE);
            updateBannerImages(banners);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        // Stored even when empty, so taps after an empty list find no banner.
        this.banners = banners;
    }

    private void updateBannerImages(List<Banner> banners) {
        if (banners != null && banners.size() > 0) {
            int oldCount = flipper.getChildCount();
            int newCount = banners.size();
            // Existing children are reused. With 5 old and 3 new, removeViews(3, 2) drops the last
            // two. With 2 old and 4 new, two more are inflated and added.
            if (oldCount > newCount) {
                flipper.removeViews(newCount, oldCount - newCount);
            } else if (oldCount < newCount) {
                for (int i = oldCount; i < newCount; ++i) {
                    // Inflated with the flipper as parent for its layout params but not attached;
                    // the next line adds it.
                    SimpleDraweeView view = (SimpleDraweeView) LayoutInflater.from(getContext()).inflate(R.layout.simple_drawee_view, flipper, false);
                    flipper.addView(view);
                }
            }
            // count now equals banners.size(), so get(i) stays in range.
            int count = flipper.getChildCount();
            for (int i = 0; i < count; ++i) {
                Banner item = banners.get(i);
                ImageLoader.load((SimpleDraweeView) flipper.getChildAt(i), item.img_url, resizeOptions);
            }
            flipper.startFlipping();
            updateDots(banners);
        }
    }

    private void updateDots(List<Banner> banners) {
        if(banners == null || banners.isEmpty()) {
            return;
        }
        int count = banners.size();
        // A single banner gets no dots, and any old dots are removed.
        if (count <= 1) {
            dotsLayout.setVisibility(View.GONE);
            dotsLayout.removeAllViews();
        } else {
            dotsLayout.setVisibility(View.VISIBLE);
            // 6 dp sets both the dot's width and height, and half of it, 3 dp, goes on each side
            // as its horizontal margin.
            int dotGapSize = DensityUtils.dpToPx(6.0f, getContext());
            for (int i = 0; i < count; i++) {
                ImageView dot;
                // Existing dots are reused and only missing ones are created.
                if (i >= dotsLayout.getChildCount()) {
                    dot = new ImageView(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotGapSize, dotGapSize);
                    layoutParams.setMargins(dotGapSize / 2, 0, dotGapSize / 2, 0);
                    dot.setLayoutParams(layoutParams);
                    dotsLayout.addView(dot);
                } else {
                    dot = (ImageView) dotsLayout.getChildAt(i);
                }

                // The first dot starts selected; onChildShown moves the mark as the flipper
                // advances.
                if (i == 0) {
                    dot.setBackgroundResource(R.drawable.recm_banner_dot_sel);
                } else {
                    dot.setBackgroundResource(R.drawable.recm_banner_dot_nor);
                }
            }
            int oldCount = dotsLayout.getChildCount();
            // Example: 4 old dots and 2 banners leave dots 0 and 1 after removeViews(2, 2).
            if (oldCount > count) {
                dotsLayout.removeViews(count, oldCount - count);
            }
        }
    }

    public void setBannerClickListener(OnBannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    /**
     * Receives the Banner from the list last passed to setBanners, together with its index, which
     * matches the tapped flipper child.
     */
    public interface OnBannerClickListener {

        /**
         * click banner
         *
         * @param banner banner
         * @param index banner index
         */
        void onBannerClick(Banner banner, int index);
    }
}

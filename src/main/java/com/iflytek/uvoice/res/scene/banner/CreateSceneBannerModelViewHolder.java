/*
 * Shows a list of banners as an auto-flipping image carousel with a row of page dots, and hides
 * the whole block when there are none. Binding resizes the flipper's pages and the dot row to the
 * banner count, reusing existing views, then loads each image and starts flipping. The inner
 * listener keeps the dots in step with the page on show. It forwards page taps to the shared click
 * listener, with the banner and the adapter position stored as view tags.
 */
package com.iflytek.uvoice.res.scene.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Banner;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.FlipperListener;
import com.iflytek.uvoice.util.CollectionUtil;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.widget.RatioRelativeLayout;

import java.util.List;

/**
 * ClassName:CreateSceneBannerModelViewHolder
 * Function:banner ViewHolder
 */
public class CreateSceneBannerModelViewHolder extends CommonRecyclerViewHolder<BannerData> {

    private final EnViewFlipper flipper;
    private final LinearLayout dotsLayout;

    /**
     * Hiding this view hides both the flipper and the dots, since both are looked up inside it.
     */
    private final RatioRelativeLayout ratioLayout;

    public CreateSceneBannerModelViewHolder(ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.fragment_home_banner);
        ratioLayout = (RatioRelativeLayout) itemView.findViewById(R.id.banner_layout);
        ratioLayout.setRatio(2.4f);

        flipper = (EnViewFlipper)ratioLayout.findViewById(R.id.banner_flipper);
        flipper.setEnterAnimationsFromRes(parent.getContext(), R.anim.push_left_in, R.anim.push_right_in);
        flipper.setExitAnimationsFromRes(parent.getContext(), R.anim.push_left_out, R.anim.push_right_out);
        // Sets the interval between pages; flipping only begins once bindBanners calls
        // startFlipping.
        flipper.setFlipInterval(5000);
        flipper.setFlipListener(new BannerFlipperListener(clickListener));

        dotsLayout = (LinearLayout) ratioLayout.findViewById(R.id.banner_dots);
    }

    @Override
    public void onBindItem(BannerData data) {
        // A null or empty banner list collapses the block with GONE, so it takes no space in the
        // list.
        if (CollectionUtil.isEmpty(data.banners)) {
            ratioLayout.setVisibility(View.GONE);
        } else {
            ratioLayout.setVisibility(View.VISIBLE);
            bindBanners(data.banners);
        }
    }

    private void bindBanners(List<Banner> banners) {
        if (banners != null && banners.size() > 0) {
            // Existing pages are reused and only the difference is added or removed. With 5 old
            // pages and 3 banners, removeViews(3, 2) drops the last two; with 1 old page and 3
            // banners, two new drawee views are inflated.
            int oldChildrenCount = flipper.getChildCount();
            int newChildrenCount = banners.size();

            if (oldChildrenCount > newChildrenCount) {
                flipper.removeViews(newChildrenCount, oldChildrenCount - newChildrenCount);
            } else if (oldChildrenCount < newChildrenCount) {
                for (int index = oldChildrenCount; index < newChildrenCount; index++) {
                    SimpleDraweeView view = (SimpleDraweeView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.simple_drawee_view, flipper, false);
                    flipper.addView(view);
                }
            }

            // After the resize the child count equals banners.size(), so banners.get(index) stays
            // in range.
            for (int index = 0, size = flipper.getChildCount(); index < size; index++) {
                Banner banner = banners.get(index);
                SimpleDraweeView view = (SimpleDraweeView) flipper.getChildAt(index);

                // The banner is stored on the view so the click handler, which receives only the
                // view, can tell which banner was tapped.
                view.setTag(R.id.banner_colres_tag, banner);

                ImageLoader.load((DraweeView) view, banner.img_url);
            }
            flipper.startFlipping();
            bindDots(banners);
        }
    }

    private void bindDots(List<Banner> banners) {
        if (banners == null || banners.isEmpty()) {
            return;
        }
        int count = banners.size();
        // A single banner gets no indicator. The row is hidden and emptied, which also leaves
        // onChildShown nothing to update.
        if (count <= 1) {
            dotsLayout.setVisibility(View.GONE);
            dotsLayout.removeAllViews();

        } else {
            dotsLayout.setVisibility(View.VISIBLE);

            // dot size: 6dp
            int size = DensityUtils.dpToPx(6.0f, itemView.getContext());

            for (int i = 0; i < count; i++) {

                ImageView dot = null;
                if (i < dotsLayout.getChildCount()) {
                    dot = (ImageView) dotsLayout.getChildAt(i);

                } else {
                    dot = new ImageView(itemView.getContext());
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);
                    // Half the dot size goes on each side, so neighbouring dots sit one dot width
                    // apart: a 12 px dot gets 6 px margins and a 12 px gap.
                    param.setMargins(size / 2, 0, size / 2, 0);
                    dot.setLayoutParams(param);

                    dotsLayout.addView(dot);
                }

                // The first page is on show right after binding, so dot 0 starts selected and the
                // rest plain.
                if (i == 0) {
                    dot.setBackgroundResource(R.drawable.recm_banner_dot_sel);

                } else {
                    dot.setBackgroundResource(R.drawable.recm_banner_dot_nor);
                }
            }

            // Drops dots left over from a longer earlier list: 5 old dots and 3 banners removes
            // the last 2.
            int oldCount = dotsLayout.getChildCount();
            if (oldCount > count) {
                dotsLayout.removeViews(count, oldCount - count);
            }
        }
    }

    private class BannerFlipperListener implements FlipperListener {

        private final View.OnClickListener clickListener;

        private BannerFlipperListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onChildShown(int page, boolean onUserPresent) {
            // adjust dots UI
            for (int index = 0, size = dotsLayout.getChildCount(); index < size; index++) {
                // Only the dot whose index equals the shown page gets the selected drawable; a
                // page past the last dot selects none.
                if (page == index) {
                    dotsLayout.getChildAt(index).setBackgroundResource(R.drawable.recm_banner_dot_sel);

                } else {
                    dotsLayout.getChildAt(index).setBackgroundResource(R.drawable.recm_banner_dot_nor);
                }
            }
        }

        @Override
        public boolean onChildClick(View v, int adapterPosition) {
            // 在tag设置position
            v.setTag(R.id.adapter_item_position, adapterPosition);
            // The position is written on the same view first, so the shared listener can read both
            // it and the banner tag set in bindBanners.
            clickListener.onClick(v);

            return true;
        }
    }
}

/*
 * Binds the home page's top row: an auto-flipping image banner with position dots, plus two entry
 * buttons that each have a description text. Binding grows or shrinks the flipper's children to
 * match the banner list, loads each image at a reduced decode size, starts flipping and rebuilds
 * the dots. BannerFlipperListener then moves the selected dot as pages change and forwards taps to
 * the banner click listener, with the tapped index stored as a tag. The two description texts come
 * from the cached app base config when it returns one.
 */
package com.iflytek.uvoice.res.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Banner;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.FlipperListener;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.res.scene.banner.BannerData;
import com.iflytek.uvoice.util.CollectionUtil;

import java.util.List;

class BannerViewHolder extends CommonRecyclerViewHolder<BannerData> {

    private final EnViewFlipper bannerFlipper;
    private final LinearLayout dotsLayout;
    private final View bannerLayout;
    private final TextView robotDescView;
    private final TextView manDescView;
    /**
     * Decode size shared by every banner image, computed once per holder from the screen width.
     */
    private final ResizeOptions resizeOptions;

    BannerViewHolder(ViewGroup parent, View.OnClickListener bannerClickListener, View.OnClickListener manClickListener, View.OnClickListener robotClickListener) {
        super(parent, R.layout.fragment_home_banner_layout);
        bannerLayout = itemView.findViewById(R.id.banner_layout);
        bannerFlipper = (EnViewFlipper) bannerLayout.findViewById(R.id.banner_flipper);
        bannerFlipper.setEnterResIds(R.anim.push_left_in, R.anim.push_right_in);
        bannerFlipper.setExitResIds(R.anim.push_left_out, R.anim.push_right_out);
        // Once startFlipping is called, pages change every 5000 ms.
        bannerFlipper.setFlipInterval(5 * 1000);
        bannerFlipper.setFlipListener(new BannerFlipperListener(bannerClickListener));
        dotsLayout = (LinearLayout) bannerLayout.findViewById(R.id.banner_dots);
        View autioTypeLayout = itemView.findViewById(R.id.audio_type);
        TextView titleView = (TextView) autioTypeLayout.findViewById(R.id.item_title).findViewById(android.support.v4.R.id.title);
        titleView.setText("我要配音");
        autioTypeLayout.findViewById(R.id.robot_audio_simple).setOnClickListener(robotClickListener);
        autioTypeLayout.findViewById(R.id.man_audio_simple).setOnClickListener(manClickListener);
        robotDescView = (TextView) autioTypeLayout.findViewById(R.id.robot_simple_desc);
        manDescView = (TextView) autioTypeLayout.findViewById(R.id.man_simple_desc);
        // bitmap resize, 1080 * 556
        int width = (int) (parent.getContext().getResources().getDisplayMetrics().widthPixels * 0.67f);
        // Width is 0.67 of the screen width, and height keeps the 1080:556 ratio scaled by a
        // further 0.67. On a 1080 px screen the width is 723 and the height is 723/1080*556*0.67,
        // about 249.
        resizeOptions = new ResizeOptions(width, (int) (1f * width / 1080 * 556 * 0.67f));
    }

    @Override
    public void onBindItem(BannerData data) {
        // With no banners only the banner area is hidden; the flipper's children and dots are left
        // as they were, and the entry texts below still bind.
        if (!CollectionUtil.isEmpty(data.banners)) {
            bannerLayout.setVisibility(View.VISIBLE);
            bindBanners(data.banners);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        // The description texts change only when the config cache returns a result; otherwise they
        // keep their previous text.
        if (CacheManager.getAppBaseConfig() != null) {
            AppBaseConfigResult resultObject = CacheManager.getAppBaseConfig();
            if (resultObject != null) {
                robotDescView.setText(resultObject.speaker_synth_tip);
                manDescView.setText(resultObject.speaker_real_tip);
            }
        }
    }


    private void bindBanners(List<Banner> banners) {
        if (banners != null && banners.size() > 0) {
            int childCount = bannerFlipper.getChildCount();
            int size = banners.size();
            // Existing child views are reused. Surplus children past the list size are removed and
            // missing ones are inflated, so afterwards the child count equals banners.size(); for
            // example, 5 children and 3 banners leaves 3.
            if (childCount > size) {
                bannerFlipper.removeViews(size, childCount - size);
            } else if (childCount < size) {
                for (int i = childCount; i < size; i++) {
                    SimpleDraweeView draweeView = (SimpleDraweeView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.simple_drawee_view, bannerFlipper, false);
                    bannerFlipper.addView(draweeView);
                }
            }
            // Re-read so the loop runs over the now-matching count and banners.get(i) stays in
            // range.
            childCount = bannerFlipper.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Banner banner = banners.get(i);
                SimpleDraweeView draweeView = (SimpleDraweeView) bannerFlipper.getChildAt(i);
                // The Banner is stored on its view under a dedicated tag id, so it travels with
                // the view that onChildClick passes to the click listener.
                draweeView.setTag(R.id.banner_colres_tag, banner);
                ImageLoader.load(draweeView, banner.img_url, resizeOptions);
            }
            // Called on every bind that has banners, after all children hold their images.
            bannerFlipper.startFlipping();
            updateDots(banners);
        }
    }

    private void updateDots(List<Banner> banners) {
        if (banners == null || banners.isEmpty()) {
            return;
        }
        int dotCount = banners.size();
        // A single banner needs no indicator, so the dot row is hidden and emptied.
        if (dotCount <= 1) {
            dotsLayout.setVisibility(View.GONE);
            dotsLayout.removeAllViews();
            return;
        }
        dotsLayout.setVisibility(View.VISIBLE);
        // Each dot is 6 dp square with a 3 dp margin on each side, so dot centers sit 12 dp apart.
        int size = DensityUtils.dpToPx(6.0f, itemView.getContext());
        for (int i = 0; i < dotCount; i++) {
            ImageView imageView;
            // Existing dot views are reused by index; only the missing ones are created and added.
            if (i < dotsLayout.getChildCount()) {
                imageView = (ImageView) dotsLayout.getChildAt(i);
            } else {
                imageView = new ImageView(itemView.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 2, 0, size / 2, 0);
                imageView.setLayoutParams(params);
                dotsLayout.addView(imageView);
            }
            // Each bind resets the selection to the first dot. onChildShown moves it
            // afterwards.
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.recm_banner_dot_sel);
            } else {
                imageView.setBackgroundResource(R.drawable.recm_banner_dot_nor);
            }
        }
        int childCount = dotsLayout.getChildCount();
        // Drops dots left over from an earlier, longer list, so the dot count matches the banner
        // count.
        if (childCount > dotCount) {
            dotsLayout.removeViews(dotCount, childCount - dotCount);
        }
    }

    /**
     * Bridges flipper events to the dot row and to the banner click listener passed to the
     * constructor.
     */
    private class BannerFlipperListener implements FlipperListener {
        private final View.OnClickListener clickListener;

        private BannerFlipperListener(View.OnClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void onChildShown(int position, boolean isTouch) {
            // Loops over the dots actually present, so with one banner (no dots) nothing changes,
            // and a position past the last dot leaves every dot unselected.
            int count = dotsLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                if (position == i) {
                    dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.recm_banner_dot_sel);
                } else {
                    dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.recm_banner_dot_nor);
                }
            }
        }

        @Override
        public boolean onChildClick(View v, int click) {
            // The flipper's index of the tapped child is stored under the shared item-position tag
            // before the listener runs, so the listener can read it from the view.
            v.setTag(R.id.adapter_item_position, click);
            clickListener.onClick(v);
            return true;
        }
    }
}

/*
 * Screen operations for a home page: empty and loading states, banner, tag and speaker lists, and
 * hiding the refresh indicator.
 */
package com.iflytek.uvoice.biz.home.ui.view;

import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;

import java.util.List;

public interface HomeView {
    void showEmpty();
    void showLoading(boolean show);

    void showBanners(List<Banner> banners);
    void showTags(List<Tag> tags);
    void showSpeakers(List<Speaker> speakers);

    void hideRefresh();
}

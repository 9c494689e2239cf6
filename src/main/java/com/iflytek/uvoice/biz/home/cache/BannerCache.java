/*
 * Serializable holder for the home banner list, with its serial version fixed at 1.
 */
package com.iflytek.uvoice.biz.home.cache;

import com.iflytek.domain.bean.Banner;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页banner缓存
 */
public class BannerCache implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<Banner> banners;
}

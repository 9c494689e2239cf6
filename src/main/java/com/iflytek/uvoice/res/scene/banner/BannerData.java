/*
 * Serializable holder for a list of banners.
 */
package com.iflytek.uvoice.res.scene.banner;

import com.iflytek.domain.bean.Banner;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * banner 模块数据，按分类名缓存
 */
public class BannerData implements Serializable {

    public ArrayList<Banner> banners;
}

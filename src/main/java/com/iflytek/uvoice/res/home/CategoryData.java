/*
 * Package-private holder for a list of banners.
 */
package com.iflytek.uvoice.res.home;

import com.iflytek.domain.bean.Banner;

import java.util.List;

/**
 * 首页精彩专题
 */
class CategoryData {

    List<Banner> banners;
}

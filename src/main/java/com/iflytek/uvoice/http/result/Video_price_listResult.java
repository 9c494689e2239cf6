/*
 * Holds video price tiers and reports whether the price is free.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.network.ListResponse;

import java.util.List;

/**
 * @Title: Video_price_listResult
 * @Description: 返回视频价格
 */
public class Video_price_listResult extends ListResponse   {

    public List<VideoPrice> videoPrices;


    @Override
    @JSONField(deserialize = false)
    public int size() {
        return videoPrices != null ? videoPrices.size() : 0;
    }

    /**
     * 是否免费
     */
    public boolean isFree() {
        // Free only when there is exactly one tier and its real_amount is exactly 0; two tiers
        // with one of them free still give false. Checking size first keeps get away from a null
        // or empty list.
        return size() == 1 && videoPrices.get(0).real_amount == 0;
    }

}

/*
 * Holds a speaker's price tiers and answers two questions about free tiers: whether any exists,
 * and the word cap of the last free tier in the list.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.network.ListResponse;

import java.util.ArrayList;

/**
 * Title: @Speaker_price_listResult
 * Description: 主播价格列表
 */
public class Speaker_price_listResult extends ListResponse {
    public ArrayList<SpeakerPrice> speakerPrices;


    @Override
    public int size() {
        return speakerPrices != null ? speakerPrices.size() : 0;
    }

    /**
     * 从后往前找第一个免费价格，返回其字数上限
     */
    public int getFreeTextNum(){
        int num = size();
        // For tiers with real_amount [0, 0, 5] and max_num [100, 300, 1000] the result is 300.
        // When no tier is free, the method returns 0.
        if (num > 0){
            for (int i = num - 1; i >= 0; i--) {
                SpeakerPrice speakerPrice = speakerPrices.get(i);
                if (speakerPrice.real_amount <= 0){
                    return speakerPrice.max_num;
                }
            }
        }
        return 0;
    }

    /**
     * 是否存在免费价格
     */
    public boolean free(){
        if (size() > 0){
            for (SpeakerPrice speakerPrice : speakerPrices) {
                // A real_amount of 0 or below counts as free.
                if (speakerPrice.real_amount <= 0){
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}

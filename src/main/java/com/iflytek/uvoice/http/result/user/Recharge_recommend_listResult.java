/*
 * Accumulates recommendation rewards across pages as a ListResponse. size() counts the loaded
 * entries, and add merges later pages into the same list. The two totals come with the reply and
 * are not recomputed from the entries.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.RechargeRecommend;
import com.iflytek.domain.network.ListResponse;

import java.util.ArrayList;

/**
 * 推荐奖励列表，以及推荐人数和奖励声币总数
 */
public class Recharge_recommend_listResult extends ListResponse {
    public ArrayList<RechargeRecommend> rechargeRecommends;
    public int total_user_count;
    public int total_coin_amount;

    @Override
    public int size() {
        return rechargeRecommends != null ? rechargeRecommends.size() : 0;
    }

    /**
     * Returns total_coin_amount as the text that PayOrder.getYuan produces.
     */
    public String getCoinAmount() {
        return PayOrder.getYuan(total_coin_amount);
    }

    /**
     * Appends the next page; null or empty input changes nothing.
     */
    public void add(ArrayList<RechargeRecommend> list) {
        // The list is created only when a non-empty page arrives, so an empty first page leaves it
        // null and size() at 0.
        if (list != null && !list.isEmpty()) {
            if (rechargeRecommends == null) {
                rechargeRecommends = new ArrayList<RechargeRecommend>();
            }
            rechargeRecommends.addAll(list);
        }
    }
}

package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.network.BaseResponse;

/**
 * 绑定推荐人得到的奖励（单位：分）
 */
public class User_bind_recommenderResult extends BaseResponse {
    /**
     * Holds the reward amount from binding a recommender.
     */
    public int recommended_award_amount;
}

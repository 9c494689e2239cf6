/*
 * Keeps the balance as a raw int and exposes it through getCoins.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.network.BaseResponse;

/**
 * 用户当前的声币余额
 */
public class Recharge_order_total_coinsResult extends BaseResponse {
    public int total_coins;

    /**
     * Returns total_coins unchanged, with no unit conversion.
     */
    public int getCoins() {
        return total_coins;
    }
}

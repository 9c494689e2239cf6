/*
 * Holds a single RechargeOrder taken from the reply.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.network.BaseResponse;

public class Recharge_order_detailResult extends BaseResponse {
    public RechargeOrder rechargeOrder;
}

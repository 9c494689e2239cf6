/*
 * Holds a single PayOrder taken from the confirm reply.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.network.BaseResponse;

public class Pay_order_coins_confirmResult extends BaseResponse {
    public PayOrder payOrder;
}

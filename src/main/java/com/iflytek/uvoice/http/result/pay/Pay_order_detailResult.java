/*
 * Holds a single PayOrder taken from the reply.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.network.BaseResponse;

public class Pay_order_detailResult extends BaseResponse {
    public PayOrder payOrder;
}

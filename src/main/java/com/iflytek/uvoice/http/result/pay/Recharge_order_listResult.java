/*
 * Holds one page of recharge orders as a ListResponse, whose size comes from this list.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.network.ListResponse;

import java.util.ArrayList;

public class Recharge_order_listResult extends ListResponse {
    public ArrayList<RechargeOrder> rechargeOrders;

    @Override
    public int size() {
        // Returns 0 when rechargeOrders is null, instead of throwing.
        return rechargeOrders != null ? rechargeOrders.size() : 0;
    }
}

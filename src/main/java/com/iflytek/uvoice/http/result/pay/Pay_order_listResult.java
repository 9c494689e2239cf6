/*
 * Paged list of pay orders. size() counts the orders loaded so far, and addList appends a further
 * page, ignoring null or empty input and creating the list on first use.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.network.ListResponse;

import java.util.ArrayList;

public class Pay_order_listResult extends ListResponse {
    public ArrayList<PayOrder> payOrders;

    @Override
    public int size() {
        return payOrders != null ? payOrders.size() : 0;
    }

    public void addList(ArrayList<PayOrder> list) {
        if(list != null && !list.isEmpty()) {
            if(payOrders == null) {
                payOrders = new ArrayList<PayOrder>();
            }
            payOrders.addAll(list);
        }
    }

}

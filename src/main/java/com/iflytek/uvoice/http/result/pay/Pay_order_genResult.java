/*
 * Holds a generated pay order along with its discount list and speaker list. Helpers give sizes
 * and lookups that tolerate a null list.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

public class Pay_order_genResult extends BaseResponse {
    public PayOrder payOrder;
    public ArrayList<PayDiscount> payDiscounts;
    public ArrayList<PayOrderSpeaker> payOrderSpeakers;

    public int speakersSize() {
        return payOrderSpeakers != null? payOrderSpeakers.size() : 0;
    }
    public PayOrderSpeaker getSpeaker(int index) {
        // Returns null, rather than throwing, for a missing list or an out-of-range index. For
        // example, index 3 with three speakers gives null.
        return speakersSize() > 0 && (index >= 0 && index < speakersSize()) ? payOrderSpeakers.get(index) : null;
    }

    public int discountSize() {
        return payDiscounts != null? payDiscounts.size() : 0;
    }

    /**
     * The three wrappers pass the discount_source codes 1, 2 and 3 to getDiscount.
     */
    public PayDiscount getAlipayDiscount() {
        return getDiscount(1);
    }
    public PayDiscount getWxDiscount() {
        return getDiscount(2);
    }
    public PayDiscount getShengbiDiscount() {
        return getDiscount(3);
    }

    /**
     * Scans in order and returns the first discount whose discount_source equals source. Later
     * duplicates are ignored, and no match gives null.
     */
    public PayDiscount getDiscount(int source) {
        PayDiscount result = null;
        if(discountSize() > 0) {
            for(PayDiscount p : payDiscounts) {
                if(source == p.discount_source) {
                    result = p;
                    break;
                }
            }
        }
        return result;
    }

    public boolean free() {
        // True when real_amount is zero or negative. A missing order is never free.
        return payOrder != null && payOrder.real_amount <= 0;
    }

}

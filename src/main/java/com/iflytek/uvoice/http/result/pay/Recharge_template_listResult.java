/*
 * Holds the recharge templates as a ListResponse, whose size comes from this list.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.domain.network.ListResponse;

import java.util.ArrayList;

public class Recharge_template_listResult extends ListResponse {
    public ArrayList<RechargeTemplate> rechargeTemplates;

    @Override
    public int size() {
        // Returns 0 when rechargeTemplates is null, instead of throwing.
        return rechargeTemplates != null ? rechargeTemplates.size() : 0;
    }
}

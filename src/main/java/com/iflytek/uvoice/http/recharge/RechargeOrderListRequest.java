/*
 * Lists recharge orders a page at a time. The constructor sets the inherited paging fields, and
 * buildDataJson hands the whole body to buildParamJson from PagedRequest, adding no entries of its
 * own.
 */
package com.iflytek.uvoice.http.recharge;

import com.iflytek.domain.network.PagedRequest;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderListParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;

//充值订单列表
public class RechargeOrderListRequest extends PagedRequest {
    /**
     * Takes the page number before the page size, the reverse of SpeakerPriceListRequest.
     */
    public RechargeOrderListRequest(RequestListener l, int pageNo, int pageSize) {
        super(l, "recharge_order_list");
        this.pageIndex = pageNo;
        this.pageSize = pageSize;
    }

    @Override
    public String buildDataJson() {
        return buildParamJson();
    }

    @Override
    public Response createDefaultResponse() {
        return new Recharge_order_listResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new RechargeOrderListParser();
    }
}

/*
 * Lists pay orders a page at a time, either delayed or regular ones. One flag picks both the
 * endpoint name and the order_status value, so the two always agree: true gives
 * delay_pay_order_list with status "0", and false gives pay_order_list with status "1".
 */
package com.iflytek.uvoice.http.recharge;

import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.pay.PayOrderListParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;

//订单列表
public class PayOrderListRequest extends PagedRequest {
    private boolean delayed;
    public PayOrderListRequest(boolean delayed, RequestListener l, int pageNo, int pageSize) {
        super(l, delayed?"delay_pay_order_list":"pay_order_list");
        // The paging fields are inherited from PagedRequest and are set here so they are in place
        // when buildDataJson calls fillPageParams.
        this.pageIndex = pageNo;
        this.pageSize = pageSize;
        this.delayed = delayed;
    }

    @Override
    public Response createDefaultResponse() {
        return new Pay_order_listResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new PayOrderListParser();
    }

    @Override
    public String buildDataJson() {
        ParamMap params = new ParamMap();

        fillPageParams(params);

        params.put("order_status", delayed? "0" : "1");

        // works_types is fixed to "1" for both kinds of list.
        params.put("works_types", "1");

        return new RequestParams().toJson(params);
    }
}

/*
 * Polls the pay-order detail request for orderId, accepting a response only when it is non-null,
 * successful and payOrder.paySuccess() holds; on acceptance it calls listener.onFinished itself
 * before returning true, which is how PayCoordinator learns the order is paid. orderId must be set
 * before start.
 */
package com.iflytek.uvoice.helper.pay;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.uvoice.http.recharge.PayOrderDetailRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;

public class PayOrderQuery extends PollingTask
{
    //查询支付状态
    public String orderId;

    @Override
    public AuthorizedRequest createRequest()
    {
        return new PayOrderDetailRequest(this, orderId);
    }

    @Override
    public boolean checkResult(BaseResponse res)
    {
        Pay_order_detailResult result = (Pay_order_detailResult) res;
        boolean succeeded = result != null
                && result.requestSuccess()
                && result.payOrder != null
                && result.payOrder.paySuccess()
                ;
        if (succeeded && listener != null)
        {
            listener.onFinished(res, this);
        }
        return succeeded;
    }
}

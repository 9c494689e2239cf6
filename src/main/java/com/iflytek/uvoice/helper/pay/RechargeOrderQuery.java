/*
 * Polls the recharge-order detail request for rechargeOrderId, accepting a response only when it
 * is non-null, successful and rechargeOrder.paySuccess() holds. On acceptance it calls
 * listener.onFinished itself before returning true. rechargeOrderId must be set before start.
 */
package com.iflytek.uvoice.helper.pay;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.uvoice.http.recharge.RechargeOrderDetailRequest;
import com.iflytek.uvoice.http.result.pay.Recharge_order_detailResult;

public class RechargeOrderQuery extends PollingTask
{
    //查询充值订单状态
    public String rechargeOrderId;

    @Override
    public AuthorizedRequest createRequest()
    {
        return new RechargeOrderDetailRequest(this, rechargeOrderId);
    }

    @Override
    public boolean checkResult(BaseResponse res)
    {
        Recharge_order_detailResult result = (Recharge_order_detailResult) res;
        boolean succeeded = result != null
                && result.requestSuccess()
                && result.rechargeOrder != null
                && result.rechargeOrder.paySuccess()
                ;
        if (succeeded && listener != null)
        {
            listener.onFinished(res, this);
        }
        return succeeded;
    }
}

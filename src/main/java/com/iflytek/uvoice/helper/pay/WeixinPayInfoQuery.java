/*
 * Polls the Weixin parameter request for orderId and payType until the result is successful and
 * isValid(), then calls listener.onFinished with it before returning true. PrepayHelper starts it
 * after a successful bizType 2 prepayment and hands that result on through onPrepayReady; both
 * fields must be set before start.
 */
package com.iflytek.uvoice.helper.pay;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.uvoice.http.recharge.AppWeixinPryInfoRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;

//查询微信支付参数
public class WeixinPayInfoQuery extends PollingTask
{
    public String orderId;
    public int payType; //2微信

    @Override
    public AuthorizedRequest createRequest()
    {
        return new AppWeixinPryInfoRequest(this, orderId, payType);
    }

    @Override
    public boolean checkResult(BaseResponse res)
    {
        App_weixin_pry_infoResult result = (App_weixin_pry_infoResult) res;
        boolean succeeded = result != null
                && result.requestSuccess()
                && result.isValid()
                ;
        if (succeeded && listener != null)
        {
            listener.onFinished(res, this);
        }
        return succeeded;
    }
}

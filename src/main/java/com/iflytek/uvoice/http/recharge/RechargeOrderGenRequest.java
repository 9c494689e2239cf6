/*
 * Places a recharge order from a recharge template id, a value named sn and a pay type.
 * buildDataJson sends all three, and RechargeOrderGenParser turns the reply into a
 * Recharge_order_genResult.
 */
package com.iflytek.uvoice.http.recharge;

import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.ParamMap;
import com.iflytek.domain.network.RequestParams;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.http.core.ResponseParser;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderGenParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;

//充值订单下单
public class RechargeOrderGenRequest extends AuthorizedRequest {

    public String rechargeTemplateId;
    public String sn;
    public int payType;

    /**
     * The schemeId argument is stored as rechargeTemplateId and sent under recharge_template_id.
     */
    public RechargeOrderGenRequest(RequestListener l, String schemeId,String sn, int payType){
        super(l,"recharge_order_gen");
        this.rechargeTemplateId = schemeId;
        this.sn = sn;
        this.payType = payType;
    }

    @Override
    public String buildDataJson() {
        ParamMap map = new ParamMap();
        map.put("recharge_template_id",rechargeTemplateId);
        map.put("sn",sn);
        // pay_type is sent as a string, so a pay type of 2 becomes "2".
        map.put("pay_type",String.valueOf(payType));
        return new RequestParams().toJson(map);
    }

    @Override
    public Response createDefaultResponse() {
        return new Recharge_order_genResult();
    }

    @Override
    public ResponseParser<? extends Response> getResponseParser() {
        return new RechargeOrderGenParser();
    }
}

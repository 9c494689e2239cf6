// Stand-in for Huawei mobile services' pay request (com.huawei.hms.support.api.entity.pay.PayReq);
// see HMSAgent. The order the app hands to HMS pay.
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String requestId;
    public String productName;
    public String productDesc;
    public String amount;
    public String url;
}

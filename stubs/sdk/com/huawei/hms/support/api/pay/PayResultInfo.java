// Stand-in for Huawei mobile services' pay result (com.huawei.hms.support.api.pay.PayResultInfo);
// see HMSAgent. No payment is made here, so none is ever handed out.
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
}

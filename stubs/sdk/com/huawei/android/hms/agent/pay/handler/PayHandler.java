// Stand-in for the Huawei HMS agent's pay callback; see HMSAgent.
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.PayResultInfo;

public interface PayHandler {
    /** retCode 0 with a result is a payment; any other code is a failure and the result is null. */
    void onResult(int retCode, PayResultInfo payInfo);
}

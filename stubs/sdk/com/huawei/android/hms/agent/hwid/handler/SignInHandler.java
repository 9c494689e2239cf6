// Stand-in for the Huawei HMS agent's sign-in callback; see HMSAgent.
package com.huawei.android.hms.agent.hwid.handler;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public interface SignInHandler {
    /** rtnCode 0 with an account is a sign-in; any other code is a failure and the account is null. */
    void onResult(int rtnCode, SignInHuaweiId account);
}

// Stand-in for the Huawei HMS agent's app-update callback; see HMSAgent.
package com.huawei.android.hms.agent.common.handler;

public interface CheckUpdateHandler {
    void onResult(int rst);
}

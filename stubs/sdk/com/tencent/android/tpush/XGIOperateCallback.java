// Stand-in for the push SDK (not available here): result of a registration.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    /** data is the device token */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}

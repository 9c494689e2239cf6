// Stand-in for the push SDK (not available here): a shown SDK notification.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}

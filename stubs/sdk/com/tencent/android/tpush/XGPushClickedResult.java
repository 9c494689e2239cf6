// Stand-in for the push SDK (not available here): a tapped SDK notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}

// Stand-in for the Alipay SDK's pay call (com.alipay.sdk.app.PayTask), which can't be had here.
// There is no Alipay client on this machine: every payment answers "user cancelled" (6001) and
// the order stays unpaid, unless a test has set another answer with setAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String answer = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    /** A test's own call: the result string the next payments answer (resultStatus={9000};... = paid). */
    public static void setAnswer(String result) {
        answer = result;
    }

    /** Pays the signed order string; blocks, so it is called off the main thread. */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return answer;
    }
}

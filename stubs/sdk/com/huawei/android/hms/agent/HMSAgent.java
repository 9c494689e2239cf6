// Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent.HMSAgent), which can't be had
// here. There are no Huawei mobile services on this machine: connecting and the update check
// answer with a failure code, a sign-in fails unless a test has handed it an answer, and a
// payment fails, leaving the order unpaid.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public final class HMSAgent {
    /** Result code of every call made without Huawei mobile services. */
    public static final int NO_HMS = -1;

    private HMSAgent() {
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        if (handler != null) {
            handler.onConnect(NO_HMS);
        }
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        if (handler != null) {
            handler.onResult(NO_HMS);
        }
    }

    public static final class Hwid {
        private static int answerCode = NO_HMS;
        private static SignInHuaweiId answerAccount;

        private Hwid() {
        }

        /** A test's own call: the result the next sign-ins report (code 0 and an account = signed in). */
        public static void setAnswer(int code, SignInHuaweiId account) {
            answerCode = code;
            answerAccount = account;
        }

        public static void signIn(boolean forceLogin, SignInHandler handler) {
            if (handler != null) {
                handler.onResult(answerCode, answerCode == 0 ? answerAccount : null);
            }
        }
    }

    public static final class Pay {
        private Pay() {
        }

        /** Answers later on the main thread, as the HMS pay screen would on closing. */
        public static void pay(PayReq payReq, final PayHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (handler != null) {
                        handler.onResult(NO_HMS, null);
                    }
                }
            });
        }
    }
}

/*
 * Delivers Alipay payment outcomes to an AlipayCallback on the main thread. Any thread may call
 * postPayResult with the raw result string, or postOrderError when no order string could be
 * obtained. Each call becomes a Message, which handleMessage processes on the main looper. A pay
 * result is classified by the status that getResultStatus pulls out: 9000 is success, 8000 is
 * pending and 6001 is cancel. Any other status, including a missing one, becomes onError(-1,
 * null).
 */
package com.iflytek.uvoice.helper.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.domain.network.BaseResponse;

/**
 * 支付宝支付结果的接收方：把支付结果串（resultStatus={9000};memo=..;result=..）或下单失败
 * 转到主线程，交给AlipayCallback。
 */
public class AlipayCallbackHost extends Handler
{
    public interface AlipayCallback
    {
        void onSuccess();

        void onPending();

        /**
         * @param errorCode -1 支付宝返回支付错误，1 网络异常，2 超时，0 服务端返回失败（response）
         */
        void onError(int errorCode, BaseResponse response);

        void onCancel();
    }

    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_ORDER_ERROR = 2;

    private AlipayCallback callback;

    public AlipayCallbackHost(AlipayCallback callback)
    {
        // Binding to the main looper makes every callback run on the UI thread, whichever thread
        // posted the message.
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    /** 支付宝返回的结果串 */
    public void postPayResult(String result)
    {
        obtainMessage(MSG_PAY_RESULT, result).sendToTarget();
    }

    /** 获取支付宝订单串失败 */
    public void postOrderError(int errorCode, BaseResponse response)
    {
        obtainMessage(MSG_ORDER_ERROR, errorCode, 0, response).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg)
    {
        // A null callback is accepted, and every message is then dropped.
        if (callback == null)
        {
            return;
        }
        // An order failure carries its code in arg1 and its response in obj. A pay result carries
        // only the result string in obj.
        if (msg.what == MSG_ORDER_ERROR)
        {
            callback.onError(msg.arg1, (BaseResponse) msg.obj);
            return;
        }
        String status = getResultStatus((String) msg.obj);
        if ("9000".equals(status))
        {
            callback.onSuccess();
        }
        else if ("8000".equals(status))
        {
            callback.onPending();
        }
        else if ("6001".equals(status))
        {
            callback.onCancel();
        }
        else
        {
            callback.onError(-1, null);
        }
    }

    /** resultStatus={6001};memo={..};result={..} 中的resultStatus */
    private static String getResultStatus(String result)
    {
        if (result != null)
        {
            for (String part : result.split(";"))
            {
                if (part.startsWith("resultStatus={") && part.endsWith("}"))
                {
                    // Strips the prefix and the closing brace, so the part "resultStatus={9000}"
                    // yields "9000".
                    return part.substring("resultStatus={".length(), part.length() - 1);
                }
            }
        }
        return null;
    }
}

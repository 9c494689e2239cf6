/*
 * Drives PayCoordinator from a bare activity, recording each payment outcome through the callback
 * in one shared field. The field is set back to null before each payment, so waiting for a
 * non-null value waits for that payment's own outcome. Coin payments are tried without and then
 * with enough balance; a WeChat payment is then started with consume receivers registered, a
 * success broadcast is sent, and the test checks that the server's answer, not the broadcast,
 * decides the outcome.
 */
package com.iflytek.uvoice.helper.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.network.Await;
import com.iflytek.stub.backend.PayApi;
import com.iflytek.uvoice.http.recharge.PayOrderGenRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.user.ScreenTestBase;
import com.iflytek.weixin.WeixinPay;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The rules video orders are paid by: coins need the balance, and WeChat's own answer is checked with the server. */
@RunWith(RobolectricTestRunner.class)
public class PayCoordinatorTest extends ScreenTestBase {
    /**
     * Written only by the callback; null means no outcome has come yet.
     */
    private String result;

    private final PayCoordinator.PayCallback callback = new PayCoordinator.PayCallback() {
        public void onPaySuccess(String payType) {
            result = "paid " + payType;
        }

        public void onPayError() {
            result = "error";
        }

        public void onPayCancel() {
            result = "cancel";
        }

        public void onWeixinPayReady() {
        }
    };

    /**
     * Generates a real order on the server for one speaker and its text; the same order is paid
     * twice in the coin part.
     */
    private Pay_order_genResult order() throws Exception {
        PayOrderSpeaker speaker = new PayOrderSpeaker();
        speaker.speaker_id = "1003";
        speaker.content = "欢迎光临";
        ArrayList<PayOrderSpeaker> speakers = new ArrayList<PayOrderSpeaker>();
        speakers.add(speaker);
        Await gen = new Await();
        new PayOrderGenRequest(gen, "视频", null, "sn1", 3, speakers, 1, -1).start(app);
        return (Pay_order_genResult) gen.waitFor().response;
    }

    private static String dialogTitle() {
        // Null when no dialog has been shown or the dialog has no title view, so the waits can
        // poll before the dialog appears.
        TextView title = ShadowDialog.getLatestDialog() == null ? null : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void coinsPayOnlyWithEnoughCoinsAndWeixinsAnswerIsCheckedWithTheServer() throws Exception {
        registerAndLogin("13900000041", "secret1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayCoordinator pay = new PayCoordinator(activity, callback);
        Pay_order_genResult order = order();
        // Type "1" pays with coins; with a new account's balance it fails with an error outcome
        // and the balance toast.
        pay.startPay("1", order, true);
        waitUntil(() -> result != null);
        assertEquals("error", result);
        assertEquals("声币余额不足", ShadowToast.getTextOfLatestToast());
        result = null;
        // After 100 coins are given, the same order pays and the callback reports the payment
        // type.
        PayApi.giveCoins(server, "13900000041", 100);
        pay.startPay("1", order, true);
        waitUntil(() -> result != null);
        assertEquals("paid 1", result);

        result = null;
        // A non-zero client value is set only for the WeChat part and reset to 0 in finally,
        // together with unregistering the receiver, so later tests start without either.
        WXAPIFactory.setClientApi(0x22000001);
        try {
            // The consume actions and receiver must be set up before paying, or the success
            // broadcast would not reach the coordinator.
            pay.setConsumeActions();
            pay.registerConsumeReceiver();
            pay.startPay("3", order(), true);
            waitUntil(() -> "系统正在耐心等待您的支付结果...".equals(dialogTitle()));
            // WeChat says paid, as its callback screen tells the app; the server has no payment
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(WeixinPay.successAction));
            // With no payment on the server, the status check fails and the dialog switches to the
            // failure tips; no callback runs, so the result stays null.
            waitUntil(() -> app.getString(R.string.query_orderstatus_failed_tips).equals(dialogTitle()));
            assertNull(result);
        } finally {
            WXAPIFactory.setClientApi(0);
            pay.unregisterConsumeReceiver();
        }
    }
}

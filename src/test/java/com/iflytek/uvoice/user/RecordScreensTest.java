package com.iflytek.uvoice.user;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.network.Await;
import com.iflytek.uvoice.http.recharge.PayOrderGenRequest;
import com.iflytek.uvoice.http.recharge.PayOrderListRequest;
import com.iflytek.uvoice.http.recharge.RechargeOrderListRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Recharge and the order records from their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreenTestBase.App.class)
public class RecordScreensTest extends ScreenTestBase {

    @Test
    public void aRechargeEndsUnpaid() throws Exception {
        registerAndLogin("13900000031", "secret1");
        MatrixRechargeActivity activity = Robolectric.buildActivity(MatrixRechargeActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.gridview);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 0, 0);
        activity.findViewById(R.id.rechargebtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_weixin).performClick();
        final Await records = new Await();
        waitUntil(() -> {
            records.code = -1;
            new RechargeOrderListRequest(records, 0, 20).start(app);
            return ((Recharge_order_listResult) records.waitFor().response).size() > 0;
        });
        assertFalse(((Recharge_order_listResult) records.response).rechargeOrders.get(0).paySuccess());
    }

    @Test
    public void aPendingOrderIsCancelledFromTheRecords() throws Exception {
        registerAndLogin("13900000032", "secret1");
        PayOrderSpeaker speaker = new PayOrderSpeaker();
        speaker.speaker_id = "1003";
        speaker.content = "欢迎光临";
        ArrayList<PayOrderSpeaker> speakers = new ArrayList<PayOrderSpeaker>();
        speakers.add(speaker);
        Await gen = new Await();
        new PayOrderGenRequest(gen, "订单", null, "sn1", 1, speakers, 1, -1).start(app);
        gen.waitFor();
        Intent intent = new Intent(app, ConsumptionRecordActivity.class).putExtra("show_unfinished_orders", true);
        ConsumptionRecordActivity activity = Robolectric.buildActivity(ConsumptionRecordActivity.class, intent).setup().get();
        final View list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> list.findViewById(R.id.cancel) != null);
        list.findViewById(R.id.cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action0).performClick();
        Await pending = new Await();
        waitUntil(() -> {
            pending.code = -1;
            new PayOrderListRequest(true, pending, 0, 20).start(app);
            return ((Pay_order_listResult) pending.waitFor().response).size() == 0;
        });
    }
}

/*
 * Tests the payment screens. Orders made through the pay API are opened, paid or cancelled through
 * MatrixPayOrderActivity and the order records, and a recharge is tried from
 * MatrixRechargeActivity. The helper order makes a pay order for speaker 1003, pending lists the
 * orders still open, unfinishedOrders opens the unfinished-order records and waits for a cancel
 * button, and pay picks a channel row by tag and confirms. Channel payments end unpaid here, with
 * WeChat not installed and Alipay cancelled, so those tests check that orders stay open. The coin
 * and VIP tests instead check the coin amounts and the paid outcome.
 */
package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.network.Await;
import com.iflytek.domain.user.UserManager;
import com.iflytek.stub.backend.AccountApi;
import com.iflytek.stub.backend.PayApi;
import com.iflytek.uvoice.StartedServices;
import com.iflytek.uvoice.create.pay.MatrixPayOrderActivity;
import com.iflytek.uvoice.http.recharge.PayOrderGenRequest;
import com.iflytek.uvoice.http.recharge.PayOrderListRequest;
import com.iflytek.uvoice.http.request.SynthRequest;
import com.iflytek.uvoice.http.request2.UserDataStatRequest;
import com.iflytek.uvoice.http.request2.UserDraftsSaveRequest;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;
import com.iflytek.uvoice.http.result.user.User_data_statResult;
import com.iflytek.uvoice.http.result.user.User_drafts_saveResult;
import com.iflytek.uvoice.service.UVoiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Payment jobs from their screens: paying an order, recharging, the order records. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest extends ScreenTestBase {

    /**
     * Orders one entry for speaker 1003. worksId is null where the order needs no work behind it.
     */
    private Pay_order_genResult order(String worksId) throws Exception {
        PayOrderSpeaker speaker = new PayOrderSpeaker();
        speaker.speaker_id = "1003";
        speaker.content = "欢迎光临";
        ArrayList<PayOrderSpeaker> speakers = new ArrayList<PayOrderSpeaker>();
        speakers.add(speaker);
        Await gen = new Await();
        new PayOrderGenRequest(gen, "订单", worksId, "sn1", 1, speakers, 1, -1).start(app);
        return (Pay_order_genResult) gen.waitFor().response;
    }

    /**
     * Lists the orders still pending. Tests check its size() and the status of its first order.
     */
    private Pay_order_listResult pending() throws Exception {
        Await pending = new Await();
        new PayOrderListRequest(true, pending, 0, 20).start(app);
        return (Pay_order_listResult) pending.waitFor().response;
    }

    /** The unfinished orders as the Mine tab opens them. */
    private ConsumptionRecordActivity unfinishedOrders() throws Exception {
        // The extra opens the records on unfinished orders. Waiting for a cancel button means at
        // least one pending row has loaded.
        Intent intent = new Intent(app, ConsumptionRecordActivity.class).putExtra("show_unfinished_orders", true);
        ConsumptionRecordActivity activity = Robolectric.buildActivity(ConsumptionRecordActivity.class, intent).setup().get();
        final View list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> list.findViewById(R.id.cancel) != null);
        return activity;
    }

    /** Taps the row of the pay channel (2 Alipay, 3 WeChat) and the pay button. */
    private static void pay(Activity page, String channel) {
        // Finds the view tagged with the channel and climbs to the container's direct child, which
        // is the row that takes the click. The tag has to exist on the page.
        View row = page.findViewById(R.id.payplatform_container).findViewWithTag(channel);
        while (row.getParent() != page.findViewById(R.id.payplatform_container)) {
            row = (View) row.getParent();
        }
        row.performClick();
        page.findViewById(R.id.pay_confirmbtn).performClick();
    }

    @Test
    public void aPendingOrderPaidByWeixinOrAlipayStaysUnpaidAndIsCancelledFromItsPage() throws Exception {
        registerAndLogin("13900000033", "secret1");
        order(null);
        ConsumptionRecordActivity records = unfinishedOrders();
        records.findViewById(R.id.pay).performClick();
        // peekNextStartedActivity leaves the intent in place, so the wait does not consume the one
        // taken next.
        waitUntil(() -> shadowOf(records).peekNextStartedActivity() != null);
        final MatrixPayOrderActivity page = Robolectric.buildActivity(MatrixPayOrderActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();

        pay(page, "3");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        assertEquals("未安装微信", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // Dismissed so the Alipay attempt that follows is not judged by the WeChat dialog.
        ShadowDialog.getLatestDialog().dismiss();
        pay(page, "2");
        waitUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        // Neither attempt paid anything, so the first pending order still has status 0.
        assertEquals(0, pending().payOrders.get(0).order_status);

        // The top-right label offers cancelling the order and action0 confirms it, after which the
        // page finishes and nothing stays pending.
        page.findViewById(R.id.right_nav_label).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action0).performClick();
        waitFinished(page);
        assertEquals(0, pending().size());
    }

    @Test
    public void payingWithGivenCoinsRemovesTheDraftAndOpensTheWork() throws Exception {
        registerAndLogin("13900000034", "secret1");
        SynthInfo info = new SynthInfo();
        info.speaker_no = "1003";
        info.speaking_text = "欢迎光临";
        ArrayList<SynthInfo> infos = new ArrayList<SynthInfo>();
        infos.add(info);
        Await synth = new Await();
        new SynthRequest(synth, infos, 1, null, null, null, false, -1).start(app);
        String workId = ((Works_synth_addResult) synth.waitFor().response).temp_works_id;
        Await draft = new Await();
        new UserDraftsSaveRequest(draft, null, "草稿", "欢迎光临", 1003, 0, 0).start(app);
        String draftId = ((User_drafts_saveResult) draft.waitFor().response).drafts_id;
        Pay_order_genResult order = order(workId);
        // Gives 100 coins on the server to this phone, ten times the order's 10.
        PayApi.giveCoins(server, "13900000034", 100);
        // the coins reach the app as they do after login
        final StartedServices services = new StartedServices();
        UVoiceService.startRequestUserExtInfo(app);
        // Each poll calls services.run() before reading the coins, until UserManager shows 100.
        waitUntil(() -> {
            services.run();
            return "100".equals(UserManager.getInstance().getCoins());
        });

        // opened as advanced setup opens it
        Intent intent = new Intent(app, MatrixPayOrderActivity.class).putExtra("payorder_result", order)
                .putExtra("key_draft_id", draftId).putExtra("workid", workId).putExtra("synthinfo", info);
        final MatrixPayOrderActivity page = Robolectric.buildActivity(MatrixPayOrderActivity.class, intent).setup().get();
        // a coin is a yuan: the coins and the yuan the page shows are one figure
        assertEquals("10", ((TextView) page.findViewById(R.id.order_amount_sb)).getText().toString());
        assertEquals(" 声币 (10元)", ((TextView) page.findViewById(R.id.order_amount_real)).getText().toString());
        assertEquals("确认支付10声币", ((TextView) page.findViewById(R.id.pay_confirmbtn)).getText().toString());
        page.findViewById(R.id.pay_confirmbtn).performClick();
        waitFinished(page);
        // The page may start other screens before the works list, so intents are taken in order
        // until the works screen's appears.
        Intent next = shadowOf(page).getNextStartedActivity();
        while (!MatrixMyWorksActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(page).getNextStartedActivity();
        }
        MatrixMyWorksActivity works = Robolectric.buildActivity(MatrixMyWorksActivity.class, next).setup().get();
        final View list = works.findViewById(R.id.recyclerview);
        waitUntil(() -> list.findViewById(R.id.name) != null);
        // Paying with coins leaves no pending order. The draft passed as key_draft_id is deleted,
        // so drafts_count reaches 0.
        assertEquals(0, pending().size());
        Await stat = new Await();
        new UserDataStatRequest(stat, 1, 1, 1, 1).start(app);
        waitUntil(() -> ((User_data_statResult) stat.waitFor().response).drafts_count == 0);
    }

    @Test
    public void aRechargeEndsUnpaidAndIsInTheRechargeRecords() throws Exception {
        registerAndLogin("13900000031", "secret1");
        MatrixRechargeActivity activity = Robolectric.buildActivity(MatrixRechargeActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // Waits for the grid to load its recharge options, then picks the first.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 0, 0);
        activity.findViewById(R.id.rechargebtn).performClick();
        // Recharging asks for a channel in a dialog, and choosing WeChat shows the not-installed
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_weixin).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        assertEquals("未安装微信", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());

        // The top-right label opens the recharge records through a started intent.
        activity.findViewById(R.id.right_nav_label).performClick();
        RechargeRecordActivity records = Robolectric.buildActivity(RechargeRecordActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final View list = records.findViewById(R.id.recyclerview);
        waitUntil(() -> list.findViewById(R.id.status) != null);
        // The record shows the first option's 6 coins, with a failed status because it was never
        // paid.
        assertEquals("6声币", ((TextView) list.findViewById(R.id.coins)).getText().toString());
        assertEquals("充值失败", ((TextView) list.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void aVipUsersOrderForAVipSpeakerCostsNothing() throws Exception {
        registerAndLogin("13900000035", "secret1");
        // VIP is set in the server store after login, and the order is made afterwards so it sees
        // the VIP user.
        AccountApi.setVip(server.store, "13900000035", true);
        // 晴晴 is free to VIP users; the order asks with vip_on, as advanced setup's does
        Intent intent = new Intent(app, MatrixPayOrderActivity.class).putExtra("payorder_result", order(null)).putExtra("synthinfo", new SynthInfo());
        MatrixPayOrderActivity page = Robolectric.buildActivity(MatrixPayOrderActivity.class, intent).setup().get();
        // The amount due reads 0 coins, while the real amount still shows the full 10.
        assertEquals("0声币 ", ((TextView) page.findViewById(R.id.order_amount_sb)).getText().toString());
        assertEquals("10声币", ((TextView) page.findViewById(R.id.order_amount_real)).getText().toString());
    }

    @Test
    public void aPendingOrderIsCancelledFromTheRecords() throws Exception {
        registerAndLogin("13900000032", "secret1");
        order(null);
        ConsumptionRecordActivity activity = unfinishedOrders();
        activity.findViewById(R.id.cancel).performClick();
        // Cancelling from the records also asks for confirmation, and action0 gives it.
        ShadowDialog.getLatestDialog().findViewById(R.id.action0).performClick();
        waitUntil(() -> pending().size() == 0);
    }
}

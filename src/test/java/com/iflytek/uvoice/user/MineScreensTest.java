/*
 * Exercises the Mine tab and the screens it opens. Data is created through direct requests to the
 * test server, and then the test checks what the screens list, count or show. The helpers stat,
 * synth and favourite each start a request with an Await and block on waitFor, so the data exists
 * before a screen is built. row, names, emptied and text read rows and labels out of the built
 * views. Most tests log in first with registerAndLogin and poll with waitUntil, because the
 * screens fill their lists after they open.
 */
package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.network.Await;
import com.iflytek.stub.backend.PayApi;
import com.iflytek.uvoice.http.recharge.PayOrderDetailRequest;
import com.iflytek.uvoice.http.recharge.PayOrderGenRequest;
import com.iflytek.domain.user.UserManager;
import com.iflytek.uvoice.http.request.SynthRequest;
import com.iflytek.uvoice.http.request2.UserDataStatRequest;
import com.iflytek.uvoice.http.request2.UserDraftsSaveRequest;
import com.iflytek.uvoice.http.request2.UserFavoriteSaveRequest;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.user.User_data_statResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.res.MyWorksDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Mine jobs from their screens: the tab (login entry, counts, menu), my works, favourites, recommend a friend, VIP centre. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest extends ScreenTestBase {

    /**
     * Blocks until the answer arrives and returns the logged-in user's counts. Tests read
     * works_count and fav_count from it after deleting through a screen.
     */
    private User_data_statResult stat() throws Exception {
        Await await = new Await();
        new UserDataStatRequest(await, 1, 1, 1, 1).start(app);
        return (User_data_statResult) await.waitFor().response;
    }

    /** A work the stand-in synthesizes: the speaker's reading of the text. */
    private String synth(String speakerNo, String text) throws Exception {
        // One SynthInfo, holding a speaker number and its text, is the request's only entry.
        SynthInfo info = new SynthInfo();
        info.speaker_no = speakerNo;
        info.speaking_text = text;
        ArrayList<SynthInfo> infos = new ArrayList<SynthInfo>();
        infos.add(info);
        Await synth = new Await();
        new SynthRequest(synth, infos, 1, null, null, null, false, -1).start(app);
        // temp_works_id is the id tests later pass to an order or to the upload queue.
        return ((Works_synth_addResult) synth.waitFor().response).temp_works_id;
    }

    /**
     * Saves the given id as a favourite and waits only for the request to complete, ignoring what
     * it answers.
     */
    private void favourite(String worksId) throws Exception {
        Await await = new Await();
        new UserFavoriteSaveRequest(await, worksId).start(app);
        await.waitFor();
    }

    /** The list row holding the first view with childId. */
    private static View row(View list, int childId) {
        // Climbs from the first view with that id until its parent is the list itself, which gives
        // the row the list laid out. The id has to exist inside the list.
        View v = list.findViewById(childId);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Collects, from top to bottom, the name label of each child the list has laid out, and skips
     * children without one. Rows that are not attached are not counted.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.name) != null) {
                names.add(text(list.getChildAt(i), R.id.name));
            }
        }
        return names;
    }

    /**
     * Either a hidden list or a list with no name label left counts as showing no rows.
     */
    private static boolean emptied(View list) {
        return list.getVisibility() != View.VISIBLE || list.findViewById(R.id.name) == null;
    }

    /**
     * Expects a TextView with that id under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabAsksForLoginThenShowsTheCountsAndItsMenuOpensEachScreen() throws Exception {
        // The controller is kept so the test can pause and resume the home screen after logging
        // in.
        ActivityController<HometabActivity> controller = Robolectric.buildActivity(HometabActivity.class).setup();
        HometabActivity home = controller.get();
        // Clicking the fourth tab's label and idling the main looper lets the Mine fragment
        // attach.
        home.findViewById(R.id.tab_4_tx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MineTabFragment tab = null;
        // Keeps the last MineTabFragment among the attached fragments. If none is attached, tab
        // stays null and getView below throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            tab = f instanceof MineTabFragment ? (MineTabFragment) f : tab;
        }
        final View root = tab.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.loginbtn).getVisibility());
        root.findViewById(R.id.loginbtn).performClick();
        // While logged out, the login button starts the login screen.
        assertEquals(MatrixLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        registerAndLogin("13900000021", "secret1");
        favourite("w1");
        Await draft = new Await();
        new UserDraftsSaveRequest(draft, null, "草稿", "你好", 1001, 0, 0).start(app);
        draft.waitFor();
        // Depends on the resume to bring the tab's counts up to date for the new user: one
        // favourite and one draft, with no works yet.
        controller.pause().resume();
        waitUntil(() -> "1".equals(text(root, R.id.my_store_number)) && "1".equals(text(root, R.id.my_draft_number)));
        assertEquals("0", text(root, R.id.my_work_number));
        assertEquals(View.GONE, root.findViewById(R.id.loginbtn).getVisibility());

        ListView menu = (ListView) root.findViewById(R.id.tablist);
        List<String> opened = new ArrayList<String>();
        // Starts at index 1, so the first menu item is never clicked. A click that starts no
        // activity is recorded as -.
        for (int i = 1; i < menu.getAdapter().getCount(); i++) {
            menu.performItemClick(null, i, i);
            Intent next = shadowOf(home).getNextStartedActivity();
            // the home screen's own permission request is not the menu's
            while (next != null && next.getComponent() == null) {
                next = shadowOf(home).getNextStartedActivity();
            }
            // Drops everything up to the last dot, so ".user.VipCenterActivity" becomes
            // "VipCenterActivity".
            opened.add(next != null ? next.getComponent().getShortClassName().replaceAll(".*\\.", "") : "-");
        }
        // Thirteen entries, one for each item from index 1: two items open
        // ConsumptionRecordActivity and one opens nothing.
        assertEquals(Arrays.asList("VipCenterActivity", "DebugActivity", "MineActivity", "MatrixVirtualAnchorActivity",
                "MatrixRechargeActivity", "ConsumptionRecordActivity", "ConsumptionRecordActivity", "RecommendFdsActivity",
                "RecommendCodeActivity", "CommonH5Activity", "FeedbackActivity", "-", "SettingsActivity"), opened);
    }

    @Test
    public void theMineScreenHoldsOneTabAfterARotation() {
        ActivityController<MineActivity> controller = Robolectric.buildActivity(MineActivity.class).setup();
        // The idle lets pending fragment transactions run before counting, so a duplicate added by
        // recreation would be counted.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aWorkIsListedOpenedAndDeleted() throws Exception {
        registerAndLogin("13900000022", "secret1");
        synth("1001", "欢迎光临");
        // Lets just over three seconds pass after the synthesis before the works list opens. The
        // priced-work test waits the same way after its order.
        Thread.sleep(3100);

        final MatrixMyWorksActivity activity = Robolectric.buildActivity(MatrixMyWorksActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        waitUntil(() -> list.findViewById(R.id.detail) != null);
        list.findViewById(R.id.detail).performClick();
        // Built from the started intent, so the detail screen shows the work that was tapped.
        MyWorksDetailActivity detail = Robolectric.buildActivity(MyWorksDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("欢迎光临", text(detail.getWindow().getDecorView(), R.id.name));

        // Deleting goes through selection: a first right_nav press, a tap on the row, a second
        // press, then the dialog's OK.
        activity.findViewById(R.id.right_nav).performClick();
        row(list, R.id.name).performClick();
        activity.findViewById(R.id.right_nav).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        waitUntil(() -> emptied(list));
        // The server's count shows the delete reached it, not only the list.
        assertEquals(0, stat().works_count);
    }

    @Test
    public void aRotatedWorksPageHoldsOneList() throws Exception {
        // The container must hold one child, and that child one child, so a rebuilt page stacks no
        // second list.
        MatrixMyWorksActivity activity = Robolectric.buildActivity(MatrixMyWorksActivity.class).setup().recreate().get();
        ViewGroup page = (ViewGroup) activity.findViewById(R.id.container);
        assertEquals(1, page.getChildCount());
        assertEquals(1, ((ViewGroup) page.getChildAt(0)).getChildCount());
    }

    @Test
    public void aPricedWorkIsListedWithItsAudioOnlyOnceItsOrderIsPaid() throws Exception {
        registerAndLogin("13900000027", "secret1");
        // An unpriced work alongside the priced one, to show the list keeps it while it leaves the
        // unpaid one out.
        synth("1001", "欢迎光临");
        // 晴晴's words are priced: the work waits for its order
        String priced = synth("1003", "今日特价");
        PayOrderSpeaker speaker = new PayOrderSpeaker();
        speaker.speaker_id = "1003";
        speaker.content = "今日特价";
        ArrayList<PayOrderSpeaker> speakers = new ArrayList<PayOrderSpeaker>();
        speakers.add(speaker);
        Await gen = new Await();
        // The order names the priced work by its temp id, with the same speaker and text the work
        // was made with.
        new PayOrderGenRequest(gen, "特价广播", priced, "sn1", 1, speakers, 2, -1).start(app);
        String orderId = ((Pay_order_genResult) gen.waitFor().response).payOrder.id;
        Thread.sleep(3100);
        // its audio, made on the phone, waits to be uploaded with the work
        String audio = com.iflytek.domain.config.AppConfig.baseUrl.replace("/api-mobile/", "/files/works/") + priced + ".mp3";
        com.iflytek.uvoice.helper.CacheManager.addOfflineWork(new com.iflytek.domain.bean.OfflineQryParm(priced, audio, "1", null));

        // A works screen opened while the order is unpaid lists only the unpriced work.
        final RecyclerView unpaid = (RecyclerView) Robolectric.buildActivity(MatrixMyWorksActivity.class).setup().get().findViewById(R.id.recyclerview);
        waitUntil(() -> unpaid.findViewById(R.id.name) != null);
        assertEquals(Arrays.asList("欢迎光临"), names(unpaid));
        // refused while unpaid, the upload stays queued
        assertNotNull(com.iflytek.uvoice.helper.CacheManager.getOfflineWorkRequest());

        // After the server marks the order paid, a new works screen empties the upload queue, and
        // then both works appear, with the priced one first under its order's title.
        PayApi.markPaid(server, orderId);
        final RecyclerView paid = (RecyclerView) Robolectric.buildActivity(MatrixMyWorksActivity.class).setup().get().findViewById(R.id.recyclerview);
        waitUntil(() -> com.iflytek.uvoice.helper.CacheManager.getOfflineWorkRequest() == null);
        waitUntil(() -> names(paid).size() == 2);
        assertEquals(Arrays.asList("特价广播", "欢迎光临"), names(paid));
        // done, with its audio's length
        assertEquals("00:01", text(paid, R.id.status));
    }

    @Test
    public void aFavouriteIsRemoved() throws Exception {
        registerAndLogin("13900000023", "secret1");
        favourite("w1");
        MyStoreActivity activity = Robolectric.buildActivity(MyStoreActivity.class).setup().get();
        final View list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> list.findViewById(R.id.name) != null);
        activity.findViewById(R.id.right_nav_label).performClick();
        // Same selection sequence as for works, through right_nav_label here.
        row(list, R.id.name).performClick();
        activity.findViewById(R.id.right_nav_label).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        waitUntil(() -> emptied(list));
        // The server's favourite count confirms the removal.
        assertEquals(0, stat().fav_count);
    }

    @Test
    public void aRecommendersCodeIsBoundAndTheRecommenderSeesTheReward() throws Exception {
        // The recommender's UserInfo carries the code that the second user binds below.
        UserInfo recommender = registerAndLogin("13900000024", "secret1");
        // Logging in as a second number makes that user the one who binds the code.
        registerAndLogin("13900000025", "secret1");
        final RecommendCodeActivity activity = Robolectric.buildActivity(RecommendCodeActivity.class).setup().get();
        type(activity.getWindow().getDecorView(), R.id.code_edit, recommender.recommend_code);
        activity.findViewById(R.id.confirm).performClick();
        waitUntil(() -> activity.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
        assertEquals("绑定成功，您获得1元奖励", text(activity.getWindow().getDecorView(), R.id.success_tips));

        // Back as the recommender, whose page and reward list should now count the bound user.
        login("13900000024", "secret1");
        // the page relayouts its views in every frame: frames come with the clock, as a display paces them
        ShadowChoreographer.setPaused(true);
        final RecommendFdsActivity fds = Robolectric.buildActivity(RecommendFdsActivity.class).setup().get();
        final View root = fds.getWindow().getDecorView();
        waitUntil(() -> "已推荐1人，获得1声币".equals(text(root, R.id.recommend_count)));
        assertEquals(recommender.recommend_code, text(root, R.id.code));
        root.findViewById(R.id.recommend_count_layout).performClick();
        // Built from the intent the count row started.
        final View rewards = Robolectric.buildActivity(RecommendRewardActivity.class, shadowOf(fds).getNextStartedActivity())
                .setup().get().findViewById(R.id.recyclerview);
        waitUntil(() -> rewards.findViewById(R.id.phone) != null);
        // The reward row names the phone of the user who bound the code.
        assertEquals("13900000025", text(rewards, R.id.phone));
    }

    @Test
    public void vipCentreShowsNotVipAndItsPricesAndBuyingStaysUnpaidUntilPaidThenShowsVip() throws Exception {
        registerAndLogin("13900000026", "secret1");
        VipCenterActivity activity = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        final ListView prices = (ListView) root.findViewById(R.id.price_list);
        // Waits until the status shows the user is not a member and the price list holds both
        // entries. The first entry is the one-month price.
        waitUntil(() -> "您还不是会员".equals(text(root, R.id.vip_state)) && prices.getAdapter().getCount() == 2);
        assertEquals("1个月会员 25元", prices.getAdapter().getItem(0));

        // Choosing a price brings up the recharge button, hence the wait before clicking it.
        prices.performItemClick(null, 0, 0);
        waitUntil(() -> root.findViewById(R.id.rechargebtn) != null);
        root.findViewById(R.id.rechargebtn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        // Paying by WeChat without the app ends in a dialog titled with the not-installed message.
        assertEquals("未安装微信", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
        // the membership's order, as the page holds it, is still unpaid on the server
        Object payPage = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "pageDelegate"), "payPage");
        Await order = new Await();
        String orderId = ReflectionHelpers.<Pay_order_genResult>getField(payPage, "payOrderResult").payOrder.id;
        new PayOrderDetailRequest(order, orderId).start(app);
        // order_status 0 is the unpaid status that the records tests also check.
        assertEquals(0, ((Pay_order_detailResult) order.waitFor().response).payOrder.order_status);

        // once paid, the centre shows the membership's end, its 1 month on
        PayApi.markPaid(server, orderId);
        final View vip = Robolectric.buildActivity(VipCenterActivity.class).setup().get().getWindow().getDecorView();
        // The expected end is today plus one calendar month, formatted yyyy-MM-dd. Calendar.add
        // clamps the day when the next month is shorter.
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.add(java.util.Calendar.MONTH, 1);
        String expected = "会员有效期至" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
        waitUntil(() -> expected.equals(text(vip, R.id.vip_state)));
    }

    @Test
    public void feedbackReachesTheStandIn() throws Exception {
        registerAndLogin("13900000027", "secret1");
        com.iflytek.uvoice.user.settings.FeedbackActivity page =
                Robolectric.buildActivity(com.iflytek.uvoice.user.settings.FeedbackActivity.class).setup().get();
        type(page.getWindow().getDecorView(), R.id.content_edit, "希望多些童声主播");
        page.findViewById(R.id.confirm).performClick();
        waitFinished(page);
        // The feedback page finishes with RESULT_OK once the server accepts the text.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).getResultCode());
        // feedbacks() holds what the server received. Its first entry must carry the typed text
        // and the logged-in user's id.
        assertEquals("希望多些童声主播", server.feedbacks().get(0).getString("content"));
        assertEquals(UserManager.getInstance().getUserId(), server.feedbacks().get(0).getString("user_id"));
    }
}

package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.network.Await;
import com.iflytek.uvoice.http.request.SynthRequest;
import com.iflytek.uvoice.http.request2.UserDataStatRequest;
import com.iflytek.uvoice.http.request2.UserDraftsSaveRequest;
import com.iflytek.uvoice.http.request2.UserFavoriteSaveRequest;
import com.iflytek.uvoice.http.result.user.User_data_statResult;
import com.iflytek.uvoice.res.MyWorksDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Mine jobs from their screens: the counts, my works, favourites, recommender code, VIP centre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreenTestBase.App.class)
public class MineScreensTest extends ScreenTestBase {

    private User_data_statResult stat() throws Exception {
        Await await = new Await();
        new UserDataStatRequest(await, 1, 1, 1, 1).start(app);
        return (User_data_statResult) await.waitFor().response;
    }

    private void favourite(String worksId) throws Exception {
        Await await = new Await();
        new UserFavoriteSaveRequest(await, worksId).start(app);
        await.waitFor();
    }

    /** The list row holding the first view with childId. */
    private static View row(View list, int childId) {
        View v = list.findViewById(childId);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static boolean emptied(View list) {
        return list.getVisibility() != View.VISIBLE || list.findViewById(R.id.name) == null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tabShowsTheStandInsCounts() throws Exception {
        registerAndLogin("13900000021", "secret1");
        favourite("w1");
        Await draft = new Await();
        new UserDraftsSaveRequest(draft, null, "草稿", "你好", 1001, 0, 0).start(app);
        draft.waitFor();
        final View root = Robolectric.buildActivity(MineActivity.class).setup().get().getWindow().getDecorView();
        waitUntil(() -> "1".equals(text(root, R.id.my_store_number)) && "1".equals(text(root, R.id.my_draft_number)));
        assertEquals("0", text(root, R.id.my_work_number));
    }

    @Test
    public void aWorkIsListedOpenedAndDeleted() throws Exception {
        registerAndLogin("13900000022", "secret1");
        SynthInfo info = new SynthInfo();
        info.speaker_no = "1001";
        info.speaking_text = "欢迎光临";
        ArrayList<SynthInfo> infos = new ArrayList<SynthInfo>();
        infos.add(info);
        Await synth = new Await();
        new SynthRequest(synth, infos, 1, null, null, null, false, -1).start(app);
        synth.waitFor();
        Thread.sleep(3100);

        final MatrixMyWorksActivity activity = Robolectric.buildActivity(MatrixMyWorksActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        waitUntil(() -> list.findViewById(R.id.detail) != null);
        list.findViewById(R.id.detail).performClick();
        assertEquals(MyWorksDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.right_nav).performClick();
        row(list, R.id.name).performClick();
        activity.findViewById(R.id.right_nav).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        waitUntil(() -> emptied(list));
        assertEquals(0, stat().works_count);
    }

    @Test
    public void aFavouriteIsRemoved() throws Exception {
        registerAndLogin("13900000023", "secret1");
        favourite("w1");
        MyStoreActivity activity = Robolectric.buildActivity(MyStoreActivity.class).setup().get();
        final View list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> list.findViewById(R.id.name) != null);
        activity.findViewById(R.id.right_nav_label).performClick();
        row(list, R.id.name).performClick();
        activity.findViewById(R.id.right_nav_label).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        waitUntil(() -> emptied(list));
        assertEquals(0, stat().fav_count);
    }

    @Test
    public void aRecommendersCodeIsBound() throws Exception {
        UserInfo recommender = registerAndLogin("13900000024", "secret1");
        registerAndLogin("13900000025", "secret1");
        final RecommendCodeActivity activity = Robolectric.buildActivity(RecommendCodeActivity.class).setup().get();
        type(activity.getWindow().getDecorView(), R.id.code_edit, recommender.recommend_code);
        activity.findViewById(R.id.confirm).performClick();
        waitUntil(() -> activity.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
        assertTrue(text(activity.getWindow().getDecorView(), R.id.success_tips).startsWith("绑定成功"));
    }

    @Test
    public void vipCentreShowsNotVip() throws Exception {
        registerAndLogin("13900000026", "secret1");
        final View root = Robolectric.buildActivity(VipCenterActivity.class).setup().get().getWindow().getDecorView();
        waitUntil(() -> "您还不是会员".equals(text(root, R.id.vip_state)));
    }
}

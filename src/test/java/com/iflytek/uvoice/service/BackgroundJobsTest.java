/*
 * Exercises UVoiceService and other background work as screens and push messages trigger it: the
 * start-up config request, polling of a work under synthesis, push notifications opening their
 * screens, upgrade checks and the video render service's restart. StartedServices runs the
 * services the screens start, so tests call run() wherever a background job must make progress,
 * often inside waitUntil because server replies arrive asynchronously. tapPush and started
 * together deliver a push, tap its notification and drain the started activities into a list in
 * start order. Upgrade state singletons are reset through fresh before the upgrade test so its
 * checks start from nothing.
 */
package com.iflytek.uvoice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.addubbing.R;
import com.iflytek.common.system.ServiceUtil;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.network.Await;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.uvoice.StartedServices;
import com.iflytek.uvoice.biz.UpgradeManager;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.UpgradeState;
import com.iflytek.uvoice.http.request.SynthRequest;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.push.NotificationStartClientActivity;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.res.MatrixVirtualAnchorDetailActivity;
import com.iflytek.uvoice.res.SampleActivity;
import com.iflytek.uvoice.res.SampleSoundWorksPlayActivity;
import com.iflytek.uvoice.res.SplashActivity;
import com.iflytek.uvoice.user.MatrixMyWorksActivity;
import com.iflytek.uvoice.user.MatrixRechargeActivity;
import com.iflytek.uvoice.user.ScreenTestBase;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Work the app does in the background (UVoiceService and its broadcasts), from the screens that start it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends ScreenTestBase {
    /**
     * run() is called inside waits, so services started after one call are still run on a later
     * poll.
     */
    private final StartedServices services = new StartedServices();

    @Test
    public void theStartUpCachesTheBaseConfig() throws Exception {
        // For a base ending in /api-mobile/, swapping that segment gives the server's /files/
        // prefix, which the cached config must carry as oss_OSS_FILE_URL_PREFIX.
        final String files = AppConfig.baseUrl.replace("/api-mobile/", "/files/");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Running the services on every poll lets a request the splash starts after an earlier
        // poll still be processed.
        waitUntil(() -> {
            services.run();
            AppBaseConfigResult config = CacheManager.getAppBaseConfig();
            return config != null && files.equals(config.oss_OSS_FILE_URL_PREFIX);
        });
        // help_url is the file prefix followed by pages/help.html.
        assertEquals(files + "pages/help.html", CacheManager.getAppBaseConfig().help_url);
    }

    @Test
    public void aWorkBeingSynthesizedIsPolledUntilReadyAndTheListHearsIt() throws Exception {
        // Registers and logs in first, so the synthesis request and the works list below act for
        // the same user.
        registerAndLogin("13900000031", "secret1");
        SynthInfo info = new SynthInfo();
        info.speaker_no = "1001";
        info.speaking_text = "欢迎光临";
        ArrayList<SynthInfo> infos = new ArrayList<SynthInfo>();
        infos.add(info);
        // waitFor blocks until the asynchronous request has replied, so the work exists before the
        // list is opened.
        Await synth = new Await();
        new SynthRequest(synth, infos, 1, null, null, null, false, -1).start(app);
        synth.waitFor();

        MatrixMyWorksActivity activity = Robolectric.buildActivity(MatrixMyWorksActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Waits for a row to be bound; findViewById on the list returns the first status view it
        // finds.
        waitUntil(() -> list.findViewById(R.id.status) != null);
        final TextView status = (TextView) list.findViewById(R.id.status);
        // The status text is the assertion message, so a failure shows what the row said.
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("合成中"));
        // the list asked the service to poll the work; the success broadcast marks it done
        waitUntil(() -> {
            services.run();
            return !status.getText().toString().startsWith("合成中");
        });
        // Leaving the in-progress wording is not enough: the row must also not show the
        // synth-error text, so only a success passes.
        assertFalse(app.getString(R.string.works_synth_error).equals(status.getText().toString()));
    }

    /** Delivers a push message as the push SDK does and taps the notification it gave; returns the activities started. */
    private List<Intent> tapPush(int type, String rid, String url) throws Exception {
        // type selects the screen, rid names the item and url the page; id is 100 plus the type,
        // so type 2 gives 102.
        JSONObject message = new JSONObject();
        message.put("id", String.valueOf(100 + type));
        message.put("mt", "1");
        message.put("type", String.valueOf(type));
        message.put("name", "消息" + type);
        message.put("alert", "内容" + type);
        message.put("rid", rid);
        message.put("url", url);
        // Setting the package limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, message.toJSONString()));
        // Idling the main looper lets the broadcast be handled before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 is read back and its content intent sent, which is what a tap
        // does.
        shadowOf(manager).getNotification(1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return started();
    }

    /** The activities started since the last call, first first. */
    private List<Intent> started() {
        // The loop drains the queue, so a later call returns only newer starts; each intent goes
        // to the front, so intents read out as A then B end up as [B, A].
        List<Intent> started = new ArrayList<Intent>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, next);
        }
        return started;
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void aTappedPushMessageOfEachKindOpensItsScreenWhileTheAppRuns() throws Exception {
        // Initialising the service and running it makes the app count as running, so each tap goes
        // through NotificationStartClientActivity straight to its screen; the splash test below
        // leaves this out.
        UVoiceService.init(app);
        services.run();
        String page = AppConfig.baseUrl.replace("/api-mobile/", "/files/") + "pages/help.html";
        // Each row gives type, rid, url and the expected screen; type 4 carries a page URL instead
        // of an id, and types 6 and 7 both open the video detail.
        Object[][] kinds = {
                {5, null, null, MatrixRechargeActivity.class},
                {3, "3", null, SampleActivity.class},
                {2, "w1", null, SampleSoundWorksPlayActivity.class},
                {1, "1001", null, MatrixVirtualAnchorDetailActivity.class},
                {4, null, page, CommonH5Activity.class},
                {6, "v1", null, VideoDetailActivity.class},
                {7, "v2", null, VideoDetailActivity.class},
        };
        for (Object[] kind : kinds) {
            List<Intent> started = tapPush((Integer) kind[0], (String) kind[1], (String) kind[2]);
            // Exactly two starts: the notification's router, then the screen it chose.
            assertEquals(2, started.size());
            assertEquals(NotificationStartClientActivity.class.getName(), name(started.get(0)));
            assertEquals(((Class<?>) kind[3]).getName(), name(started.get(1)));
            // the screen is shown before its data arrives, as on a device
            server.hold();
            Activity screen = Robolectric.buildActivity(((Class<?>) kind[3]).asSubclass(Activity.class), started.get(1)).setup().get();
            server.release();
            // Twenty rounds give 1000 ms of looper time and 400 ms of real time, so server replies
            // can arrive and their callbacks run on the main thread.
            for (int i = 0; i < 20; i++) {
                // the screen loads what the message names
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            // The screen must still be open after loading; the message names the push type of a
            // failing row.
            assertFalse("type " + kind[0], screen.isFinishing());
        }
    }

    @Test
    public void aTappedPushMessageStartsTheAppThroughTheSplashWhenItIsNotRunning() throws Exception {
        // UVoiceService is not initialised here, so the app does not count as running and the tap
        // starts only the splash.
        List<Intent> started = tapPush(2, "w1", null);
        // the analytics hear what was opened
        List<FlowerCollector.Event> events = FlowerCollector.getEvents();
        FlowerCollector.Event opened = events.get(events.size() - 1);
        assertEquals("pushmsg_open", opened.id);
        assertEquals("消息2", opened.params.get("title"));
        assertEquals(1, started.size());
        assertEquals(SplashActivity.class.getName(), name(started.get(0)));
        // The splash gets the tap's intent, so it can pass the pushed work on.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started.get(0)).setup().get();
        // Discards the starts made during setup, so the list read after idling holds only the
        // delayed ones.
        started();
        // After 1000 ms the splash has started home and then the pushed work's screen, in that
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        started = started();
        assertEquals(HometabActivity.class.getName(), name(started.get(0)));
        Intent target = started.get(1);
        assertEquals(SampleSoundWorksPlayActivity.class.getName(), name(target));
        assertEquals("w1", ((Works) target.getSerializableExtra("works")).works_id);
        assertTrue(splash.isFinishing());
    }

    /** Each test is a fresh start of the app: no state or check in flight left by an earlier one. */
    private static void fresh(Class<?> singleton) {
        // Works for any class that keeps its singleton in a static field named instance;
        // ReflectionHelpers fails when no such field exists.
        ReflectionHelpers.setStaticField(singleton, "instance", null);
    }

    /** The upgrade dialog for the version, once shown. */
    private static Dialog upgradeDialog(final String version) throws Exception {
        // The dialog is matched by its content text, 新版本 followed by the version, so an earlier
        // dialog still reported as latest is not taken for the new one.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.content) != null
                && ("新版本 " + version).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anUpgradeOnTheServerShowsTheDotAndTheDialogAndAForcedOneClosesTheApp() throws Exception {
        fresh(UpgradeManager.class);
        fresh(UpgradeState.class);
        // Sets the version the server offers and whether it is forced; with false, cancel only
        // closes the dialog.
        server.setUpgrade("2.0.0", false);
        ActivityController<HometabActivity> controller = Robolectric.buildActivity(HometabActivity.class).setup();
        HometabActivity home = controller.get();
        upgradeDialog("2.0.0").findViewById(R.id.dlg_cancel).performClick();
        // After a pause and resume of home, the Mine tab's dot still marks the declined upgrade
        // and home stays open.
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tab_4_newmsg).getVisibility());
        assertFalse(home.isFinishing());

        // A forced upgrade: cancelling it finishes the new home and stops UVoiceService, as the
        // running checks before and after show.
        server.setUpgrade("2.0.1", true);
        HometabActivity again = Robolectric.buildActivity(HometabActivity.class).setup().get();
        // Running the services first makes UVoiceService count as running before the dialog is
        // answered.
        services.run();
        assertTrue(ServiceUtil.isServiceRunning(app, UVoiceService.class.getName(), app.getPackageName()));
        upgradeDialog("2.0.1").findViewById(R.id.dlg_cancel).performClick();
        assertTrue(again.isFinishing());
        // Running the services again lets the stop take effect, after which UVoiceService no
        // longer counts as running.
        services.run();
        assertFalse(ServiceUtil.isServiceRunning(app, UVoiceService.class.getName(), app.getPackageName()));
    }

    @Test
    public void theVideoRenderServiceRestartedByTheSystemWithoutItsIntentDoesNotCrash() {
        // a sticky service whose process was killed is started again with no intent
        SynthVideoService service = Robolectric.buildService(SynthVideoService.class).create().get();
        // onStartCommand with a null intent is the call under test; the test passes as long as it
        // returns without throwing.
        service.onStartCommand(null, 0, 1);
    }
}

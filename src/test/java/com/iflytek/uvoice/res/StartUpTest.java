package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.network.AuthManager;
import com.iflytek.uvoice.StartedServices;
import com.iflytek.uvoice.create.MatrixCreateWorkActivity;
import com.iflytek.uvoice.create.video.VideoDetailLoadActivity;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.UpgradeState;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.MineActivity;
import com.iflytek.uvoice.user.MineTabFragment;
import com.iflytek.uvoice.user.ScreenTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The launcher to the home screen (first through the guide, later through the splash), the tab host, the uvoice:// links. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends ScreenTestBase {
    /**
     * Each call to run() lets the services started so far do their work; the link test searches
     * its result for the start-up request.
     */
    private final StartedServices services = new StartedServices();

    @After
    public void clearState() {
        // audioSynthSuccess lives on a singleton that outlives the test, so a synth success seen
        // in one test would otherwise affect the red dot in another.
        UpgradeState.getInstance().audioSynthSuccess = false;
        // the screens' start-up requests may still be waiting on a handshake that ends with this test
        ReflectionHelpers.setStaticField(AuthManager.class, "instance", null);
    }

    /**
     * Asserting non-null gives a clear failure instead of a NullPointerException, and returning
     * the class name lets callers compare against Class.getName().
     */
    private static String nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchGoesThroughTheGuideAndLaterOnesThroughTheSplash() throws Exception {
        // a cache in this test's app folder, not one left by an earlier test
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
        // Built after the cache reset, so this launch shows the guide pager, which has four pages.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager guide = (ViewPager) first.findViewById(R.id.guide_viewpager);
        assertEquals(4, guide.getAdapter().getCount());
        // the start-up's service calls reach the backend: its base config is cached
        services.run();
        // The guide is finished only once the base config is cached, so the switch to home happens
        // after the start-up has reached the server.
        waitUntil(() -> CacheManager.getAppBaseConfig() != null);
        // Index 3 is the last of the four guide pages, where the start button is pressed; false
        // skips the scroll animation.
        guide.setCurrentItem(3, false);
        first.findViewById(R.id.guide_start_btn).performClick();
        assertEquals(HometabActivity.class.getName(), nextStarted(first));

        // A second launch finds the guide done: the pager is gone and the splash image is shown
        // instead.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, later.findViewById(R.id.guide_viewpager).getVisibility());
        assertEquals(View.VISIBLE, later.findViewById(R.id.splash_imageview).getVisibility());
        // Advances the main looper 1500 ms so the splash's delayed switch to home runs; the check
        // below passes only if that delay is at most 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(HometabActivity.class.getName(), nextStarted(later));
        assertTrue(later.isFinishing());
    }

    @Test
    public void theTabsSwitchPagesAndTheMineTabTakesTheRedDot() {
        ActivityController<HometabActivity> controller = Robolectric.buildActivity(HometabActivity.class).setup();
        HometabActivity home = controller.get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_tab_viewpager);
        View dot = home.findViewById(R.id.tab_4_newmsg);
        // A synth-success broadcast with a result object raises the dot on the Mine tab;
        // LocalBroadcastManager delivers through the main looper, hence the idle before the check.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("action_audio_synth_success")
                .putExtra("key_audio_synth_result", new User_works_qry_singleResult()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Tab 4 is the Mine tab: opening it resumes MineTabFragment and clears the dot.
        home.findViewById(R.id.tab_4_tx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pager.getCurrentItem());
        // For a fragment pager adapter, instantiateItem returns the fragment already added at
        // position 4, so this reads the shown page rather than creating one.
        Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, 4);
        assertTrue(shown instanceof MineTabFragment);
        assertTrue(shown.isResumed());
        assertEquals(View.GONE, dot.getVisibility());

        // Leaving the Mine tab brings the dot back, so it is hidden only while that tab is shown.
        home.findViewById(R.id.tab_2_tx).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, dot.getVisibility());
        // other screens reopen home on the Mine tab
        controller.newIntent(new Intent().putExtra("key_switch_tab_mine", true));
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void backClosesTheTipsThenTwoBacksExit() {
        HometabActivity home = Robolectric.buildActivity(HometabActivity.class).setup().get();
        // The audio tip is shown first and the service tip appears when it closes; each back press
        // closes the top tip before back does anything else.
        View audioTip = home.findViewById(R.id.rl_audio_tip);
        View serviceTip = home.findViewById(R.id.rl_service_tip);
        assertEquals(View.VISIBLE, audioTip.getVisibility());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, audioTip.getVisibility());
        assertEquals(View.VISIBLE, serviceTip.getVisibility());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, serviceTip.getVisibility());

        // With both tips gone, the first back only shows the press-again toast naming the app; the
        // second finishes home and stops UVoiceService.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(home.getString(R.string.press_back_exit, home.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(home.isFinishing());
        assertEquals(UVoiceService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());

        // the tips were seen: a later home shows none
        HometabActivity again = Robolectric.buildActivity(HometabActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rl_audio_tip).getVisibility());
    }

    @Test
    public void eachLinkOpensItsScreenAndAColdStartRunsTheStartUp() throws Exception {
        Object[][] links = {
                {"workdetail?id=w1", SampleSoundWorksPlayActivity.class},
                {"speakerdetail?id=s1", MatrixVirtualAnchorDetailActivity.class},
                {"videodetail?id=v1", VideoDetailLoadActivity.class},
                {"VideoDetail?id=v1", VideoDetailLoadActivity.class},
                {"create", MatrixCreateWorkActivity.class},
                {"vipmembercenter", MineActivity.class},
                {"speakerlist?t=1", MatrixVirtualAnchorActivity.class},
                {"speakerlist?t=2&tag=a", SpeakerListActivity.class},
                {"worklist?tag=a&t=1", CategoryDetailActivity.class},
                {"usercenter", MineActivity.class},
        };
        for (Object[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("uvoice://action/" + link[0]));
            // Resolving through the package manager checks the manifest's intent filter: every
            // link here must land on StartUpClientTransitActivity.
            ResolveInfo router = app.getPackageManager().resolveActivity(view, 0);
            assertEquals(StartUpClientTransitActivity.class.getName(), router.activityInfo.name);
            // create() alone is enough, since the router starts its target and finishes during
            // onCreate.
            StartUpClientTransitActivity activity = Robolectric.buildActivity(StartUpClientTransitActivity.class, view).create().get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The link text is the assertion message, so a failure names the row that broke.
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            if (link[1] == SampleSoundWorksPlayActivity.class) {
                // The router turns the id query parameter into a Works extra, here works_id w1.
                assertEquals("w1", ((Works) next.getSerializableExtra("works")).works_id);
                // the first link, a cold start: the splash's start-up ran
                assertTrue(services.run().contains("UVoiceService request_atstart"));
            }
        }
    }

    @Test
    public void anEmulatorStopsTheLauncher() {
        // Sets an emulator-style build fingerprint; with it, the splash finishes already during
        // create.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertTrue(splash.isFinishing());
        // Idling as long as a normal launch needs to reach home shows that no screen is started
        // later either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

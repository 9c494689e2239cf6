package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Works;
import com.iflytek.stub.backend.BackendServer;
import com.iflytek.uvoice.UVoiceApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The launcher to the home screen, first through the guide and later through the splash; a uvoice:// link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {com.iflytek.uvoice.ShadowSoLoader.class, com.iflytek.uvoice.ShadowScroller.class})
public class StartUpTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        System.setProperty("backend.url", server.start(0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String nextStarted(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchGoesThroughTheGuideAndLaterOnesThroughTheSplash() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager guide = (ViewPager) first.findViewById(R.id.guide_viewpager);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(4, guide.getAdapter().getCount());
        guide.setCurrentItem(3, false);
        first.findViewById(R.id.guide_start_btn).performClick();
        assertEquals(HometabActivity.class.getName(), nextStarted(first));
        assertTrue(UVoiceApplication.getInstance().isModulesInited());

        HometabActivity home = Robolectric.buildActivity(HometabActivity.class).setup().get();
        assertEquals("我的", ((android.widget.TextView) home.findViewById(R.id.tab_4_tx)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_audio_tip).getVisibility());

        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, later.findViewById(R.id.guide_viewpager).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(HometabActivity.class.getName(), nextStarted(later));
        assertTrue(later.isFinishing());
    }

    @Test
    public void aWorkLinkIsRoutedToTheSamplePlayer() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("uvoice://action/workdetail?id=w1"));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(StartUpClientTransitActivity.class.getName(), target.activityInfo.name);

        StartUpClientTransitActivity router = Robolectric.buildActivity(StartUpClientTransitActivity.class, link).create().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(SampleSoundWorksPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("w1", ((Works) next.getSerializableExtra("works")).works_id);
        assertTrue(router.isFinishing());
        // a cold start through the link runs the splash's start-up
        assertTrue(UVoiceApplication.getInstance().isModulesInited());
    }
}

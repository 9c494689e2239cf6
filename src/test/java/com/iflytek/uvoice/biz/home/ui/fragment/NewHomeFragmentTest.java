package com.iflytek.uvoice.biz.home.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.stub.backend.BackendServer;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.HometabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The home tab's feed from the backend stand-in: banners, the speaker strip, the channel tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UVoiceApplication.class, shadows = com.iflytek.uvoice.ShadowSoLoader.class)
public class NewHomeFragmentTest {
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

    @Test
    public void feedShowsTheStandInsSectionsAndABannerTapOpensItsPage() throws Exception {
        HometabActivity home = Robolectric.buildActivity(HometabActivity.class).setup().get();
        EnViewFlipper flipper = (EnViewFlipper) home.findViewById(R.id.banner_flipper);
        RecyclerView speakers = (RecyclerView) home.findViewById(R.id.speaker_recyclerview);
        ViewPager channels = (ViewPager) home.findViewById(R.id.view_pager);
        long end = System.currentTimeMillis() + 20000;
        while ((flipper.getChildCount() < 2 || speakers.getAdapter().getItemCount() < 1
                || channels.getAdapter().getCount() < 1) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(2, flipper.getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner_view).getVisibility());
        assertEquals(1, speakers.getAdapter().getItemCount());
        assertEquals(1, channels.getAdapter().getCount());

        long now = SystemClock.uptimeMillis();
        flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("link_url").endsWith("pages/welcome.html"));
    }
}

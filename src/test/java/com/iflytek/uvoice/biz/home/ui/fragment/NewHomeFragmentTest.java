/*
 * Opens HometabActivity under UVoiceApplication and waits until the home feed has filled its
 * banner flipper, speaker list and channel pager from the backend. It then taps a banner and
 * checks the web page activity that the tap launches. ShadowSoLoader keeps the image library's
 * native loading from running on the host.
 */
package com.iflytek.uvoice.biz.home.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.res.BrowseScreensTest;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.ScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home tab's feed from the backend stand-in: banners, the speaker strip, the channel tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UVoiceApplication.class, shadows = com.iflytek.uvoice.ShadowSoLoader.class)
public class NewHomeFragmentTest extends ScreenTestBase {

    @Test
    public void feedShowsTheStandInsSectionsAndABannerTapOpensItsPage() throws Exception {
        // setup() shows the activity, but its feed arrives later, so the views are only checked
        // after the wait.
        HometabActivity home = Robolectric.buildActivity(HometabActivity.class).setup().get();
        final EnViewFlipper flipper = (EnViewFlipper) home.findViewById(R.id.banner_flipper);
        final RecyclerView speakers = (RecyclerView) home.findViewById(R.id.speaker_recyclerview);
        final ViewPager channels = (ViewPager) home.findViewById(R.id.view_pager);
        // the channels (tags of type 3), the first showing its sample works
        waitUntil(() -> flipper.getChildCount() == 2 && speakers.getAdapter().getItemCount() == 3
                && channels.getAdapter().getCount() == 2 && BrowseScreensTest.findText(channels, "店庆广告") != null);
        // Both sections are visible only once their data is in, so they are checked after the
        // wait.
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner_view).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.magic_indicator).getVisibility());

        // A down and an up at the same point, 50 ms apart, make a tap on the flipper's current
        // banner.
        long now = SystemClock.uptimeMillis();
        flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The tap only records the launch; the intent names CommonH5Activity and carries the page
        // link.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("link_url").endsWith("pages/welcome.html"));
    }
}

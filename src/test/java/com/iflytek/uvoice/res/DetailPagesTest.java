package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.stub.backend.BackendServer;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.user.MatrixLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

/** The sample player, a speaker's detail and a web page, as the app opens them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {com.iflytek.uvoice.ShadowSoLoader.class, com.iflytek.uvoice.ShadowScroller.class})
public class DetailPagesTest {
    private BackendServer server;
    private String baseUrl;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        baseUrl = server.start(0);
        System.setProperty("backend.url", baseUrl);
        // the Application read the address before this test started its server
        AppConfig.baseUrl = baseUrl;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private interface Check {
        boolean done();
    }

    private static void waitUntil(Check check) throws InterruptedException {
        for (int i = 0; i < 400 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(check.done());
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aSamplePlaysToItsEndAndFavouriteAsksForLoginWhenLoggedOut() throws Exception {
        Robolectric.setupService(PlayerService.class);
        final PlayerService service = PlayerHelper.getService();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(2000, 100);
            }
        });
        Works works = new Works();
        works.works_id = "w1";
        works.mHasInfo = false;
        final SampleSoundWorksPlayActivity page = Robolectric.buildActivity(SampleSoundWorksPlayActivity.class,
                new Intent(context, SampleSoundWorksPlayActivity.class).putExtra("works", works)).setup().get();

        final TextView endTime = (TextView) page.findViewById(R.id.endtime);
        waitUntil(new Check() {
            public boolean done() {
                return service.getPlayState() == PlaybackState.PLAYING && "00:02".equals(endTime.getText().toString());
            }
        });
        assertEquals("店庆广告", ((TextView) page.findViewById(R.id.name)).getText().toString());
        final ImageView play = (ImageView) page.findViewById(R.id.play);
        assertEquals(R.drawable.selector_sample_play_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        waitUntil(new Check() {
            public boolean done() {
                return service.getPlayState() != PlaybackState.PLAYING
                        && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.selector_sample_play_start;
            }
        });

        page.findViewById(R.id.work_play_left).performClick();
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MatrixLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(51, login.requestCode);
    }

    @Test
    public void aSpeakersDetailListsItsWorks() throws Exception {
        ArrayList<Speaker> speakers = new ArrayList<Speaker>();
        Speaker speaker = new Speaker();
        speaker.speaker_no = "1001";
        speakers.add(speaker);
        final MatrixVirtualAnchorDetailActivity page = Robolectric.buildActivity(MatrixVirtualAnchorDetailActivity.class,
                new Intent(context, MatrixVirtualAnchorDetailActivity.class).putExtra("speakers", speakers)).setup().get();

        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) page.findViewById(R.id.recyclerview);
        waitUntil(new Check() {
            public boolean done() {
                // the works row comes below the price row: scroll down to it, as the user would
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return findText(page.getWindow().getDecorView(), "店庆广告") != null;
            }
        });
        assertNotNull(findText(page.getWindow().getDecorView(), "晓梅"));
    }

    @Test
    public void aWebPageLoadsItsLinkAndRoutesAppLinks() {
        String url = baseUrl.replace("/api-mobile/", "/files/help.html");
        Intent intent = new Intent(context, CommonH5Activity.class).putExtra("link_url", url).putExtra("title", "帮助");
        CommonH5Activity page = Robolectric.buildActivity(CommonH5Activity.class, intent).setup().get();
        assertEquals("帮助", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.h5_container)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "uvoice://action/speakerdetail?id=1001"));
        Intent routed = shadowOf(page).getNextStartedActivity();
        assertEquals(StartUpClientTransitActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("uvoice://action/speakerdetail?id=1001", routed.getDataString());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "uvoice://action/closepage");
        assertTrue(page.isFinishing());
    }
}

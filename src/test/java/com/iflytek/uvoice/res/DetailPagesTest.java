/*
 * Drives the sample player, the speaker detail page, the repeat toggle on a user's work and the
 * in-app web page through Robolectric. Each test builds its activity with the extras the app
 * passes and then checks what the user would see or which screen is started next. Playback tests
 * set up PlayerService first and read its state through PlayerHelper, waiting with waitUntil
 * because the player changes state asynchronously. openSample gives every source the shadow player
 * opens a 2000 ms track, so a sample's end time reads 00:02 and its playback ends within the
 * waits. WeChat client state set in the first test is reset in a finally block so later tests see
 * WeChat absent.
 */
package com.iflytek.uvoice.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.alibaba.fastjson.JSON;
import com.iflytek.domain.bean.SharingContent;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.user.MatrixLoginActivity;
import com.iflytek.uvoice.user.ScreenTestBase;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/** The sample player, a speaker's detail and a web page, as the app opens them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {com.iflytek.uvoice.ShadowSoLoader.class, com.iflytek.uvoice.ShadowScroller.class})
public class DetailPagesTest extends ScreenTestBase {
    // Application context from Robolectric, used to build intents and to resolve string resources
    // for comparison with what the screens show.
    private final Context context = RuntimeEnvironment.getApplication();

    // Delegates to BrowseScreensTest's search so both test classes look up shown text the same
    // way; the speaker test treats a null result as text not yet shown.
    private static TextView findText(View view, String text) {
        return BrowseScreensTest.findText(view, text);
    }

    // The Works carries only its id and mHasInfo set to false, so the name, background music and
    // audio asserted later reach the page only through its own loading.
    private SampleSoundWorksPlayActivity openSample(String id) {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // MediaInfo takes a duration and a preparation delay in ms: each source reports a
                // 2000 ms track prepared after 100 ms, which the page formats as the end time
                // 00:02.
                return new ShadowMediaPlayer.MediaInfo(2000, 100);
            }
        });
        Works works = new Works();
        works.works_id = id;
        works.mHasInfo = false;
        // setup() runs create, start, postCreate, resume and visible, so the page has already
        // started its requests and playback when it is returned.
        return Robolectric.buildActivity(SampleSoundWorksPlayActivity.class,
                new Intent(context, SampleSoundWorksPlayActivity.class).putExtra("works", works)).setup().get();
    }

    @Test
    public void aSamplePlaysToItsEndSharesWithItsTypesTitleAndFavouriteAsksForLoginWhenLoggedOut() throws Exception {
        // Setting up PlayerService before the page opens gives PlayerHelper a service to return,
        // and every playback assertion reads state from it.
        Robolectric.setupService(PlayerService.class);
        final PlayerService service = PlayerHelper.getService();
        final SampleSoundWorksPlayActivity page = openSample("w1");

        final TextView endTime = (TextView) page.findViewById(R.id.endtime);
        // Both conditions are needed: PLAYING alone can hold before the duration is shown, and
        // 00:02 is the provider's 2000 ms as minutes and seconds.
        waitUntil(() -> service.getPlayState() == PlaybackState.PLAYING && "00:02".equals(endTime.getText().toString()));
        assertEquals("店庆广告", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.bgmusic).getVisibility());
        final ImageView play = (ImageView) page.findViewById(R.id.play);
        // getCreatedFromResId reports which drawable resource the button's image was built from,
        // here the pause selector while the track plays.
        assertEquals(R.drawable.selector_sample_play_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Waits for the 2000 ms track to end: the state then leaves PLAYING and the button
        // switches back to the start selector.
        waitUntil(() -> service.getPlayState() != PlaybackState.PLAYING
                && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.selector_sample_play_start);

        // the share button in the title: WeChat is not installed here
        ImageView share = (ImageView) page.findViewById(R.id.right_nav_icon);
        // A drawable on the right title icon shows the share entry is present before it is tapped.
        assertNotNull(share.getDrawable());
        share.performClick();
        // The share dialog is the latest one shown; tapping its WeChat entry with no client
        // registered ends in the not-installed toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx).performClick();
        assertEquals(context.getString(R.string.share_weixin_uninstall), ShadowToast.getTextOfLatestToast());
        // with WeChat, the message carries the sample type's title
        WXAPIFactory.setClientApi(0x22000001);
        try {
            share.performClick();
            // The share title comes from the sharing config cached for TYPE_SAMPLE, which arrives
            // by request, so the tap waits until that config is cached.
            waitUntil(() -> CacheManager.getSharingConfig(SharingContent.TYPE_SAMPLE) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.share_wx).performClick();
            // The last of the sent requests is the one this tap produced.
            SendMessageToWX.Req sent = (SendMessageToWX.Req) IWXAPI.getSentRequests().get(IWXAPI.getSentRequests().size() - 1);
            // The expected title joins the sample type's configured title with the sample's name
            // shown on the page.
            assertEquals("配音样例：店庆广告", sent.message.title);
        } finally {
            // Runs even when an assertion above fails, so a failure here cannot leave WeChat
            // present for the next test.
            WXAPIFactory.setClientApi(0);
        }

        // The left action is the favourite button; with no user logged in it opens the login
        // screen for a result instead of storing the sample.
        page.findViewById(R.id.work_play_left).performClick();
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MatrixLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login is started for a result with request code 51, so the page can match the reply
        // when login returns.
        assertEquals(51, login.requestCode);
    }

    @Test
    public void aSampleThatHasEndedPlaysAgainAndSoDoesTheNextOne() throws Exception {
        Robolectric.setupService(PlayerService.class);
        final PlayerService service = PlayerHelper.getService();
        SampleSoundWorksPlayActivity first = openSample("w1");
        // The waits are ordered, PLAYING then READY, so the READY wait sees the end of playback
        // rather than a state before playback began.
        waitUntil(() -> service.getPlayState() == PlaybackState.PLAYING);
        // at its end, its button plays it again, and the next sample opened after that plays too
        waitUntil(() -> service.getPlayState() == PlaybackState.READY);
        // With the track at its end, a tap on play starts it again instead of leaving it stopped.
        first.findViewById(R.id.play).performClick();
        waitUntil(() -> service.getPlayState() == PlaybackState.PLAYING);
        waitUntil(() -> service.getPlayState() == PlaybackState.READY);

        // A second page for w2 opens while the first is still there; the service must switch its
        // source to the new work's audio.
        openSample("w2");
        // The file name ties the playing source to the work id w2; PLAYING alone would not show
        // which work is playing.
        waitUntil(() -> service.getCurrentSource().getName().endsWith("works_w2.wav") && service.getPlayState() == PlaybackState.PLAYING);
    }

    @Test
    public void aLoggedInUserFavouritesASampleAndTakesItBack() throws Exception {
        Robolectric.setupService(PlayerService.class);
        // A logged-in user turns the favourite button into a store action rather than a login
        // prompt.
        registerAndLogin("13900000301", "pass1234");
        SampleSoundWorksPlayActivity first = openSample("w2");
        final TextView favourite = (TextView) first.findViewById(R.id.work_play_left_text);
        first.findViewById(R.id.work_play_left).performClick();
        // the first favourite is confirmed in a dialog once the stand-in has stored it
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        // The label switches to the stored wording once the dialog confirming the store has
        // appeared.
        assertEquals("已收藏", favourite.getText().toString());
        // Finishing the first page means the second page's label cannot come from the first page's
        // state, only from its own query.
        first.finish();

        // a new page asks the stand-in and shows it stored; a tap takes it back
        SampleSoundWorksPlayActivity again = openSample("w2");
        final TextView label = (TextView) again.findViewById(R.id.work_play_left_text);
        waitUntil(() -> "已收藏".equals(label.getText().toString()));
        // A tap on a stored favourite removes it: the success toast and the unstored label 收藏 both
        // follow the reply.
        again.findViewById(R.id.work_play_left).performClick();
        waitUntil(() -> context.getString(R.string.unstore_sample_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏", label.getText().toString());
    }

    @Test
    public void repeatIsOnlyForAPaidWorkAndPlaysItsTrackAgain() throws Exception {
        // Swaps the /api-mobile/ segment of the API base for a file path on the same host, so the
        // audio is served by the server the tests use.
        String audio = AppConfig.baseUrl.replace("/api-mobile/", "/files/audio/speaker1001.wav");
        Robolectric.setupService(PlayerService.class);
        final PlayerService service = PlayerHelper.getService();
        // Registers a 1000 ms track with a 100 ms preparation delay for exactly this source, so
        // the shadow player can prepare it and reaches its end quickly.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 100));
        // A work without pay_amount is treated as free: pressing repeat shows the warning message
        // instead of turning repeat on.
        MyWorksDetailActivity free = Robolectric.buildActivity(MyWorksDetailActivity.class, new Intent(context, MyWorksDetailActivity.class)
                .putExtra("works", new UserWorks(JSON.parseObject("{\"id\":\"u1\",\"works_text\":\"你好\",\"audio_url\":\"" + audio + "\"}")))).setup().get();
        free.findViewById(R.id.work_play_left).performClick();
        assertEquals(View.VISIBLE, free.findViewById(R.id.warning_message).getVisibility());

        // The same work with pay_amount 100 counts as paid: the warning stays hidden and the toast
        // confirms repeat is on.
        MyWorksDetailActivity paid = Robolectric.buildActivity(MyWorksDetailActivity.class, new Intent(context, MyWorksDetailActivity.class)
                .putExtra("works", new UserWorks(JSON.parseObject("{\"id\":\"u2\",\"works_text\":\"你好\",\"pay_amount\":100,\"audio_url\":\"" + audio + "\"}")))).setup().get();
        paid.findViewById(R.id.work_play_left).performClick();
        assertEquals(View.GONE, paid.findViewById(R.id.warning_message).getVisibility());
        assertEquals("已打开重复播放", ShadowToast.getTextOfLatestToast());

        // at its end the track plays a second time
        waitUntil(() -> service.getPlayState() == PlaybackState.PLAYING);
        // Keeps the source object of the first play; a different source object in PLAYING
        // afterwards shows the track was started again.
        final MediaSource track = service.getCurrentSource();
        waitUntil(() -> service.getCurrentSource() != track && service.getPlayState() == PlaybackState.PLAYING);
    }

    @Test
    public void aSpeakersDetailListsItsWorks() throws Exception {
        // The detail page takes a list of speakers; one entry with only its number leaves the name
        // and works to the page's own loading.
        ArrayList<Speaker> speakers = new ArrayList<Speaker>();
        Speaker speaker = new Speaker();
        speaker.speaker_no = "1001";
        speakers.add(speaker);
        final MatrixVirtualAnchorDetailActivity page = Robolectric.buildActivity(MatrixVirtualAnchorDetailActivity.class,
                new Intent(context, MatrixVirtualAnchorDetailActivity.class).putExtra("speakers", speakers)).setup().get();

        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) page.findViewById(R.id.recyclerview);
        // Scrolling inside the wait matters: RecyclerView binds only rows near the visible area,
        // and the item count can grow as data arrives, so the last position is recomputed on each
        // check.
        waitUntil(() -> {
            // the works row comes below the price row: scroll down to it, as the user would
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return findText(page.getWindow().getDecorView(), "店庆广告") != null;
        });
        // The speaker's name is checked only after the works row, when loading is known to have
        // finished.
        assertNotNull(findText(page.getWindow().getDecorView(), "晓梅"));
    }

    @Test
    public void aWebPageLoadsItsLinkAndRoutesAppLinks() {
        // Same base swap as the audio test, pointing at help.html under the server's files path.
        String url = AppConfig.baseUrl.replace("/api-mobile/", "/files/help.html");
        Intent intent = new Intent(context, CommonH5Activity.class).putExtra("link_url", url).putExtra("title", "帮助");
        CommonH5Activity page = Robolectric.buildActivity(CommonH5Activity.class, intent).setup().get();
        assertEquals("帮助", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        // The WebView is read as the first child of h5_container, and its last loaded URL must
        // equal the link passed in the intent.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.h5_container)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "uvoice://action/speakerdetail?id=1001"));
        Intent routed = shadowOf(page).getNextStartedActivity();
        assertEquals(StartUpClientTransitActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("uvoice://action/speakerdetail?id=1001", routed.getDataString());

        // The closepage action finishes the page; only that effect is checked, not the method's
        // return value.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "uvoice://action/closepage");
        assertTrue(page.isFinishing());
    }
}

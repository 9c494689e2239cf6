/*
 * Exercises the background-music path of work creation end to end. A track is picked from the
 * server's list or from the device's media scan and previewed through PlayerService. It is then
 * mixed with synthesised speech in the advanced setup, and the work is saved and paid for. Each
 * screen is built from the intent the previous one started, and results are handed back through
 * receiveResult. openFromHome, waitStarted, findText, row, registerAndLogin and server come from
 * CreateTestBase.
 */
package com.iflytek.uvoice.create;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Background music from the stand-in and from the device, and the advanced setup's mix and MP3. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSetupTest extends CreateTestBase {

    @Test
    public void aTrackFromTheStandInsListIsPlayedAndChosen() throws Exception {
        // The picker is started for a result; waitStarted returns that request, whose intent both
        // builds the picker and receives its answer.
        MatrixCreateWorkActivity page = openFromHome();
        page.findViewById(R.id.bgmusic).performClick();
        ShadowActivity.IntentForResult pick = waitStarted(page, MatrixBgMusicSelectActivity.class);
        final MatrixBgMusicSelectActivity select = Robolectric.buildActivity(MatrixBgMusicSelectActivity.class, pick.intent).setup().get();
        waitUntil(() -> findText(select, "清晨") != null);
        // The row's play button previews the track without choosing it.
        row(findText(select, "清晨")).findViewById(R.id.play).performClick();
        final PlayerService player = PlayerHelper.getService();
        waitUntil(() -> player.getPlayState() == PlaybackState.PLAYING);
        assertTrue(player.getCurrentSource().getName().endsWith("music_m1.mp3"));

        // Tapping the row itself chooses the track and finishes the picker with a result.
        row(findText(select, "清晨")).performClick();
        assertTrue(select.isFinishing());
        // Robolectric does not deliver results between activities, so the picker's code and intent
        // are passed to the create page by hand.
        shadowOf(page).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("清晨", ((TextView) page.findViewById(R.id.bgmusic_name)).getText().toString());
    }

    @Test
    public void aWorkMixedWithATrackGivesAnMp3AsLongAsTheSettingsSay() throws Exception {
        registerAndLogin("13900000201", "secret1");
        // a cloud speaker: the speech is streamed from the synthesis server
        final MatrixCreateWorkActivity page = openFromLink("1003", "欢迎光临");
        waitUntil(() -> "晴晴".equals(((TextView) page.findViewById(R.id.anchor_name)).getText().toString()));
        page.findViewById(R.id.bgmusic).performClick();
        ShadowActivity.IntentForResult pick = waitStarted(page, MatrixBgMusicSelectActivity.class);
        final MatrixBgMusicSelectActivity select = Robolectric.buildActivity(MatrixBgMusicSelectActivity.class, pick.intent).setup().get();
        waitUntil(() -> findText(select, "清晨") != null);
        row(findText(select, "清晨")).performClick();
        shadowOf(page).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        page.findViewById(R.id.rl_right_tv).performClick();
        ShadowActivity.IntentForResult next = waitStarted(page, AdvancedSetupActivity.class);
        final AdvancedSetupActivity setup = Robolectric.buildActivity(AdvancedSetupActivity.class, next.intent).setup().get();
        waitUntil(() -> "清晨".equals(((TextView) setup.findViewById(R.id.tv_bgmusic_name)).getText().toString()));
        // the text repeats until the music's end
        ((android.widget.Switch) setup.findViewById(R.id.text_loop_switch2)).setChecked(true);
        // and the preview plays the new mix
        waitUntil(() -> PlayerHelper.getService().getPlayState() == PlaybackState.PLAYING);
        // Saving first asks for a work name; confirming it starts the order screen with the
        // SynthInfo as an extra.
        setup.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WorkNameDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        ShadowActivity.IntentForResult pay = waitStarted(setup, com.iflytek.uvoice.create.pay.MatrixPayOrderActivity.class);
        com.iflytek.domain.bean.SynthInfo info = (com.iflytek.domain.bean.SynthInfo) pay.intent.getSerializableExtra("synthinfo");
        // The PCM file sizes divided by 32 give the lengths used as milliseconds in the expected
        // sum.
        long speech = new java.io.File(info.mTTSPcmPath).length() / 32;
        long music = new java.io.File(info.mBgMPcmPath).length() / 32;
        com.iflytek.controlview.wave.PlayProgress mp3 = com.iflytek.controlview.wave.PlayProgress.create(info.cacheOutPutPath, null, "mp3");
        // Each MP3 frame counts as 576 samples at 16000 per second, which is 36 ms, so 100 frames
        // give 3600 ms.
        long mp3Ms = mp3.getNumFrames() * 576L * 1000 / 16000;
        // 2 s of music, the speech once, then the music on to its end (looped whole)
        long expected = (2000 + speech + music - 1) / music * music;
        // The expected length is 2000 plus the speech rounded up to whole music lengths: speech
        // 1500 and music 3000 give 6499 / 3000 = 2, so 6000 ms, and the MP3 must fall within 150
        // ms of it.
        assertTrue(mp3Ms + " ms, expected " + expected, Math.abs(mp3Ms - expected) < 150);
    }

    @Test
    public void aLocalTrackFoundByTheScanIsUploadedWithTheWorkPaidWithCoins() throws Exception {
        // a 30 s song on the device, and a 5 s clip the scan leaves out
        java.io.File song = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Music/haibian.mp3");
        song.getParentFile().mkdirs();
        // ffmpeg writes a 30 s 440 Hz tone as the song; its output is discarded and a zero exit
        // code is required.
        assertEquals(0, new ProcessBuilder("/usr/bin/ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=30", song.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
        // The provider's rows are static, so they are cleared first; both rows point at the same
        // file but report 30000 and 5000 ms.
        MediaStoreProvider.rows.clear();
        MediaStoreProvider.rows.add(new Object[] {"海边", "歌手", song.getPath(), 30000L, song.length()});
        MediaStoreProvider.rows.add(new Object[] {"铃声", "歌手", song.getPath(), 5000L, song.length()});
        // Registered under the media authority, so the app's media scan queries these rows.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");

        registerAndLogin("13900000202", "secret1");
        final MatrixCreateWorkActivity page = openFromLink("1001", "欢迎光临");
        waitUntil(() -> "晓梅".equals(((TextView) page.findViewById(R.id.anchor_name)).getText().toString()));
        page.findViewById(R.id.bgmusic).performClick();
        ShadowActivity.IntentForResult pick = waitStarted(page, MatrixBgMusicSelectActivity.class);
        final MatrixBgMusicSelectActivity select = Robolectric.buildActivity(MatrixBgMusicSelectActivity.class, pick.intent).setup().get();
        // The local tab runs the scan; only the 30 s row is listed, and the 5 s one is left out.
        select.findViewById(R.id.local_music).performClick();
        waitUntil(() -> findText(select, "海边") != null);
        assertTrue(findText(select, "铃声") == null);
        row(findText(select, "海边")).performClick();
        assertTrue(select.isFinishing());
        shadowOf(page).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("海边", ((TextView) page.findViewById(R.id.bgmusic_name)).getText().toString());

        // mixed, its MP3 and the song uploaded, then ordered
        page.findViewById(R.id.rl_right_tv).performClick();
        ShadowActivity.IntentForResult next = waitStarted(page, AdvancedSetupActivity.class);
        final AdvancedSetupActivity setup = Robolectric.buildActivity(AdvancedSetupActivity.class, next.intent).setup().get();
        waitUntil(() -> "海边".equals(((TextView) setup.findViewById(R.id.tv_bgmusic_name)).getText().toString()));
        setup.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WorkNameDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        ShadowActivity.IntentForResult pay = waitStarted(setup, com.iflytek.uvoice.create.pay.MatrixPayOrderActivity.class);

        // paid with coins the test gives, the work and its song are saved on the server
        com.iflytek.stub.backend.PayApi.giveCoins(server, "13900000202", 1000);
        // The app learns the new balance only from a user info request, which services.run
        // delivers on each poll until the cached coins read 1000; the order screen is built only
        // after that.
        final com.iflytek.uvoice.StartedServices services = new com.iflytek.uvoice.StartedServices();
        com.iflytek.uvoice.service.UVoiceService.startRequestUserExtInfo(app);
        waitUntil(() -> {
            services.run();
            return "1000".equals(com.iflytek.domain.user.UserManager.getInstance().getCoins());
        });
        com.iflytek.uvoice.create.pay.MatrixPayOrderActivity order = Robolectric.buildActivity(com.iflytek.uvoice.create.pay.MatrixPayOrderActivity.class, pay.intent).setup().get();
        // Confirming pays with coins, and waitFinished returns once the order screen has closed.
        order.findViewById(R.id.pay_confirmbtn).performClick();
        waitFinished(order);
        com.iflytek.domain.bean.SynthInfo info = (com.iflytek.domain.bean.SynthInfo) pay.intent.getSerializableExtra("synthinfo");
        com.iflytek.domain.network.Await work = new com.iflytek.domain.network.Await();
        // The work is fetched back by the id in the order intent, and its audio URL must serve
        // exactly the MP3 made locally.
        new com.iflytek.uvoice.http.request2.UserWorksQrySingleRequest(work, pay.intent.getStringExtra("workid")).start(app);
        String audioUrl = ((com.iflytek.uvoice.http.result.user.User_works_qry_singleResult) work.waitFor().response).user_works.audio_url;
        assertArrayEquals(read(new java.io.FileInputStream(info.cacheOutPutPath)), read(new java.net.URL(audioUrl).openStream()));
        // The song's upload is polled for rather than assumed to be done when the order finishes.
        waitUntil(() -> server.uploadedMusic("13900000202") != null);
        com.alibaba.fastjson.JSONObject music = server.uploadedMusic("13900000202").getJSONObject(0);
        assertEquals("海边", music.getString("music_name"));
        // The uploaded song must match byte for byte the background MP3 whose path SynthInfo
        // records.
        assertArrayEquals(read(new java.io.FileInputStream(info.mBgMMp3Path)), read(new java.net.URL(music.getString("audio_url")).openStream()));
    }
}

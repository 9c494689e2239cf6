package com.iflytek.uvoice.create;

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
        MatrixCreateWorkActivity page = openFromHome();
        page.findViewById(R.id.bgmusic).performClick();
        ShadowActivity.IntentForResult pick = waitStarted(page, MatrixBgMusicSelectActivity.class);
        final MatrixBgMusicSelectActivity select = Robolectric.buildActivity(MatrixBgMusicSelectActivity.class, pick.intent).setup().get();
        waitUntil(() -> findText(select, "清晨") != null);
        row(findText(select, "清晨")).findViewById(R.id.play).performClick();
        final PlayerService player = PlayerHelper.getService();
        waitUntil(() -> player.getPlayState() == PlaybackState.PLAYING);
        assertTrue(player.getCurrentSource().getName().endsWith("music_m1.wav"));

        row(findText(select, "清晨")).performClick();
        assertTrue(select.isFinishing());
        shadowOf(page).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("清晨", ((TextView) page.findViewById(R.id.bgmusic_name)).getText().toString());
    }

    @Test
    public void aWorkMixedWithATrackGivesAnMp3AsLongAsTheSettingsSay() throws Exception {
        registerAndLogin("13900000201", "secret1");
        final MatrixCreateWorkActivity page = openFromLink("1001", "欢迎光临");
        waitUntil(() -> "晓梅".equals(((TextView) page.findViewById(R.id.anchor_name)).getText().toString()));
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
        setup.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WorkNameDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        ShadowActivity.IntentForResult pay = waitStarted(setup, com.iflytek.uvoice.create.pay.MatrixPayOrderActivity.class);
        com.iflytek.domain.bean.SynthInfo info = (com.iflytek.domain.bean.SynthInfo) pay.intent.getSerializableExtra("synthinfo");
        long speech = new java.io.File(info.mTTSPcmPath).length() / 32;
        long music = new java.io.File(info.mBgMPcmPath).length() / 32;
        com.iflytek.controlview.wave.PlayProgress mp3 = com.iflytek.controlview.wave.PlayProgress.create(info.cacheOutPutPath, null, "mp3");
        long mp3Ms = mp3.getNumFrames() * 576L * 1000 / 16000;
        // 2 s of music, the speech once, then the music on to its end (looped whole)
        long expected = (2000 + speech + music - 1) / music * music;
        assertTrue(mp3Ms + " ms, expected " + expected, Math.abs(mp3Ms - expected) < 150);
    }

    /** The device's media store as the scan reads it: one row per audio file. */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        static final java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aLocalAudioFileIsFoundByTheScanAndChosen() throws Exception {
        // a 30 s song on the device, and a 5 s clip the scan leaves out
        java.io.File song = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Music/海边.mp3");
        song.getParentFile().mkdirs();
        java.io.RandomAccessFile f = new java.io.RandomAccessFile(song, "rw");
        f.setLength(960000);
        f.close();
        MediaStoreProvider.rows.clear();
        MediaStoreProvider.rows.add(new Object[] {"海边", "歌手", song.getPath(), 30000L, song.length()});
        MediaStoreProvider.rows.add(new Object[] {"铃声", "歌手", song.getPath(), 5000L, song.length()});
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");

        MatrixCreateWorkActivity page = openFromHome();
        page.findViewById(R.id.bgmusic).performClick();
        ShadowActivity.IntentForResult pick = waitStarted(page, MatrixBgMusicSelectActivity.class);
        final MatrixBgMusicSelectActivity select = Robolectric.buildActivity(MatrixBgMusicSelectActivity.class, pick.intent).setup().get();
        select.findViewById(R.id.local_music).performClick();
        waitUntil(() -> findText(select, "海边") != null);
        assertTrue(findText(select, "铃声") == null);
        row(findText(select, "海边")).performClick();
        assertTrue(select.isFinishing());
        com.iflytek.domain.bean.BgMusic chosen = (com.iflytek.domain.bean.BgMusic) shadowOf(select).getResultIntent().getSerializableExtra("bgmusic");
        assertEquals(song.length(), new java.io.File(chosen.getFilePath()).length());
        shadowOf(page).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("海边", ((TextView) page.findViewById(R.id.bgmusic_name)).getText().toString());
    }
}

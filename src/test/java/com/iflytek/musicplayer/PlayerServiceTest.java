/*
 * Drives PlayerService through a local file, the on-device speech engine and a server synthesis
 * stream, and checks what it reports on the app's local broadcasts. setUp starts the app's
 * services so that PlayerHelper returns the running service. It also registers one receiver that
 * records each play state or event name into events and each segment index into indices. The tests
 * then poll those lists through waitUntil from the shared screen test base.
 */
package com.iflytek.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.cloud.SpeechUtility;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.uvoice.StartedServices;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.SynthPlayer;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.ScreenTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback through PlayerService as the app starts it and the screens use it, heard through its local broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest extends ScreenTestBase {
    /**
     * Holds the play state names from playstatechanged and the bare action name of every other
     * broadcast, in arrival order; a test clears it to wait for a fresh event.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Holds segment indices from streamdata_playingindex broadcasts, or -1 when the extra is
     * missing; tests compare it as a list string such as [0, 1, 2].
     */
    private final List<Integer> indices = new ArrayList<Integer>();
    private final StartedServices services = new StartedServices();
    private PlayerService service;

    @Before
    public void setUp() throws Exception {
        // services.run delivers the service starts queued so far, creating the services
        // Robolectric only records, before PlayerHelper is asked for the player.
        app.initModules();
        services.run();
        service = PlayerHelper.getService();
        IntentFilter filter = new IntentFilter();
        // Each action carries the com.iflytek.somusicbeta. prefix, which onReceive strips again to
        // sort the broadcast.
        for (String a : new String[]{"playstatechanged", "playbackcomplete", "playbackerror", "playbackprepare", "streamdata_playingindex"}) {
            filter.addAction("com.iflytek.somusicbeta." + a);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction().substring("com.iflytek.somusicbeta.".length());
                if (action.equals("playstatechanged")) {
                    events.add(intent.getStringExtra("playstate"));
                } else if (action.equals("streamdata_playingindex")) {
                    indices.add(intent.getIntExtra("playing_index", -1));
                } else {
                    events.add(action);
                }
            }
        }, filter);
    }

    private void waitFor(final String event) throws Exception {
        // Polls until the event has been recorded at any point since events was last cleared.
        waitUntil(() -> events.contains(event));
    }

    private static ArrayList<TtsSegment> segments(String... texts) {
        ArrayList<TtsSegment> segments = new ArrayList<TtsSegment>();
        for (String text : texts) {
            TtsSegment s = new TtsSegment();
            s.text = text;
            segments.add(s);
        }
        return segments;
    }

    /** A stream of the segments from the synthesis server the stand-in names for the speaker, as the create screen builds it. */
    private NetTtsSource stream(final String speakerNo, ArrayList<TtsSegment> segments) throws Exception {
        // Asks UVoiceService to fetch the app configuration, then keeps delivering service starts
        // until the cached synthesis server for this speaker lies under the backend's files path;
        // a base ending in /api-mobile/ gives /files/.
        UVoiceService.startCheck(app);
        final String files = AppConfig.baseUrl.replace("/api-mobile/", "/files/");
        waitUntil(() -> {
            services.run();
            App_cfg_synth_serverResult servers = CacheManager.getAppSynthServer();
            return servers != null && servers.getServer(speakerNo).startsWith(files);
        });
        SynthInfo info = new SynthInfo();
        info.speaker_no = speakerNo;
        // The engine carries the speaker, the segment count and a start at index 0, and the source
        // streams the segments from the server URL just checked.
        SynthPlayer engine = new SynthPlayer(app);
        engine.setSynthInfo(info);
        engine.setTotalCount(segments.size());
        engine.setIndex(0);
        NetTtsSource source = new NetTtsSource(CacheManager.getAppSynthServer().getServer(speakerNo), app, null, null, null);
        source.setSegments(segments);
        source.setEngine(engine);
        return source;
    }

    @Test
    public void localFilePlaysPausesSeeksAndCompletes() throws Exception {
        String path = "/sdcard/works/a.mp3";
        // The file is made 3000 ms long and ready 100 ms after preparing starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 100));
        LocalMusicSource source = new LocalMusicSource(path);
        service.play(source);
        waitFor("PLAYING");
        assertEquals(source, service.getCurrentSource());
        assertTrue(service.pause());
        assertEquals(MediaPlayerWrapper.PlaybackState.PAUSED, service.getPlayState());
        assertTrue(service.resume());
        service.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, service.getCurrentPosition());
        // Progress is position over duration in percent, truncated, so 2000 of 3000 gives 66.
        assertEquals(66, service.getProgress());
        assertEquals(MediaPlayerWrapper.PlaybackState.PLAYING, service.getPlayState());
        waitFor("playbackcomplete");
        // After completion the player is back in READY rather than still PLAYING.
        assertEquals(MediaPlayerWrapper.PlaybackState.READY, service.getPlayState());
    }

    @Test
    public void aMissingFileAndAnUnknownSpeakerReachTheErrorBroadcast() throws Exception {
        String path = "/sdcard/works/missing.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("no such file"));
        service.play(new LocalMusicSource(path));
        waitFor("playbackerror");

        // Cleared so that the second waitFor needs an error from the stream, not the one already
        // recorded for the file.
        events.clear();
        service.play(stream("9999", segments("无人")));
        waitFor("playbackerror");
    }

    @Test
    public void textSpokenBySegmentsReportsEachSegmentAndCompletes() throws Exception {
        // The speech engine's utility has to exist before the source that speaks through it.
        SpeechUtility.createUtility(app, "appid=test");
        ArrayList<TtsSegment> segments = segments("你好。", "今天天气很好，", "再见");
        IflyTtsSource source = new IflyTtsSource(null, app, null, null, null, "你好。今天天气很好，再见",
                "female01", "50", "local", "asset:tts_res/tts/common.jet;asset:tts_res/tts/female01.jet", "0", 50);
        source.setSegments(segments);
        source.setStartIndex(0);
        source.setTotalCount(segments.size());
        service.play(source);
        waitFor("playbackcomplete");
        // One index broadcast per segment, in order from start index 0.
        assertEquals("[0, 1, 2]", indices.toString());
        assertTrue(events.contains("PLAYING"));
        assertEquals(MediaPlayerWrapper.PlaybackState.READY, service.getPlayState());
        // seeking back once the text is spoken
        service.seekToPercent(0);
        // Runs what the seek posted; the test only needs this to finish without throwing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStreamFromTheStandInsSynthesisServerReachesCompletion() throws Exception {
        // Three plus four characters make the seven counted below, and the two segments give
        // indices 0 and 1.
        service.play(stream("1001", segments("第一句", "第二句话")));
        waitFor("playbackcomplete");
        assertEquals("[0, 1]", indices.toString());
        // seven characters of 150 ms each, spoken by the server and played
        assertEquals(7 * 150, service.getDuration());
    }
}

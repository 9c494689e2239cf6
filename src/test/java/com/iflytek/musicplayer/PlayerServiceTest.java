package com.iflytek.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.cloud.SpeechUtility;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.SynthPlayer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback through PlayerService as the screens use it, heard through its local broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private final List<String> events = new ArrayList<String>();
    private final List<Integer> indices = new ArrayList<Integer>();
    private Context context;
    private PlayerService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupService(PlayerService.class);
        service = PlayerHelper.getService();
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{"playstatechanged", "playbackcomplete", "playbackerror", "playbackprepare", "streamdata_playingindex"}) {
            filter.addAction("com.iflytek.somusicbeta." + a);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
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

    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(event + " in " + events, events.contains(event));
    }

    @Test
    public void localFilePlaysPausesAndCompletes() throws Exception {
        String path = "/sdcard/works/a.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 100));
        LocalMusicSource source = new LocalMusicSource(path);
        service.play(source);
        waitFor("PLAYING");
        assertEquals(source, service.getCurrentSource());
        assertTrue(service.pause());
        assertEquals(MediaPlayerWrapper.PlaybackState.PAUSED, service.getPlayState());
        assertTrue(service.resume());
        waitFor("playbackcomplete");
        assertEquals(MediaPlayerWrapper.PlaybackState.READY, service.getPlayState());
    }

    @Test
    public void missingFileReachesTheErrorBroadcast() throws Exception {
        String path = "/sdcard/works/missing.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("no such file"));
        service.play(new LocalMusicSource(path));
        waitFor("playbackerror");
    }

    @Test
    public void textSpokenBySegmentsReportsEachSegmentAndCompletes() throws Exception {
        SpeechUtility.createUtility(context, "appid=test");
        ArrayList<TtsSegment> segments = new ArrayList<TtsSegment>();
        for (String text : new String[]{"你好。", "今天天气很好，", "再见"}) {
            TtsSegment s = new TtsSegment();
            s.text = text;
            segments.add(s);
        }
        IflyTtsSource source = new IflyTtsSource(null, context, null, null, null, "你好。今天天气很好，再见",
                "female01", "50", "local", "asset:tts_res/tts/common.jet;asset:tts_res/tts/female01.jet", "0", 50);
        source.setSegments(segments);
        source.setLength(0);
        source.setOffset(segments.size());
        service.play(source);
        waitFor("playbackcomplete");
        assertEquals("[0, 1, 2]", indices.toString());
        assertTrue(events.contains("PLAYING"));
    }

    @Test
    public void streamFromTheSynthesisServerReachesCompletion() throws Exception {
        final List<String> texts = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/synth", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                String text = URLDecoder.decode(query.replaceAll(".*speaking_text=([^&]*).*", "$1"), "UTF-8");
                texts.add(text);
                byte[] pcm = new byte[text.length() * 3200];
                exchange.sendResponseHeaders(200, pcm.length);
                OutputStream out = exchange.getResponseBody();
                out.write(pcm);
                out.close();
            }
        });
        server.start();
        try {
            ArrayList<TtsSegment> segments = new ArrayList<TtsSegment>();
            for (String text : new String[]{"第一句", "第二句话"}) {
                TtsSegment s = new TtsSegment();
                s.text = text;
                segments.add(s);
            }
            SynthInfo info = new SynthInfo();
            info.speaker_no = "1001";
            info.speaking_text = "第一句第二句话";
            SynthPlayer engine = new SynthPlayer(context);
            engine.setSynthInfo(info);
            engine.setTotalCount(segments.size());
            engine.setIndex(0);
            NetTtsSource source = new NetTtsSource("http://127.0.0.1:" + server.getAddress().getPort() + "/synth", context, null, null, null);
            source.setSegments(segments);
            source.setEngine(engine);
            service.play(source);
            waitFor("playbackcomplete");
            assertEquals("[第一句, 第二句话]", texts.toString());
            assertEquals("[0, 1]", indices.toString());
            assertTrue(events.contains("PLAYING"));
        } finally {
            server.stop(0);
        }
    }
}

/*
 * Implements TtsEngine by synthesizing over HTTP. prepare runs synthesize on a new thread or on
 * the caller's. synthesize narrows the texts to a window and calls fetch for each non-blank text.
 * fetch streams each response into the inherited data and progress listeners, carrying a byte
 * position across segments. cancel sets a volatile flag checked between steps and disconnects the
 * connection held in a volatile field.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.musicplayer.TtsSegment;
import com.iflytek.musicplayer.tts.TtsEngine;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 向合成服务逐段请求合成，服务返回16k 16bit单声道PCM(或同格式的WAV)，边收边交给数据监听。
 * 请求: GET {url}?speaker_no=&speaking_text=&speaking_rate=&speaking_volumn=&default_pitch=
 */
public class SynthPlayer extends TtsEngine {
    public static final int ERROR_NETWORK = 20;
    public static final int ERROR_SERVER = 1;

    private final Context context;
    private SynthInfo synthInfo;
    private int totalCount;
    private int index;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public SynthPlayer(Context context) {
        this.context = context;
    }

    public void setSynthInfo(SynthInfo info) {
        this.synthInfo = info;
    }

    /** 合成到第几段为止(不含)，0为全部 */
    public void setTotalCount(int count) {
        this.totalCount = count;
    }

    /** 从第几段开始合成 */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void prepare(final String url, final int bufferSize, boolean sync) {
        // Reset here so that a cancel of an earlier run does not stop this one.
        cancelled = false;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synthesize(url, bufferSize);
            }
        };
        if (sync) {
            task.run();
        } else {
            new Thread(task, "SynthPlayer").start();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    @Override
    public boolean matches(TtsEngine other) {
        if (!(other instanceof SynthPlayer)) {
            return false;
        }
        SynthPlayer o = (SynthPlayer) other;
        // A null synthInfo never matches. Otherwise both players must agree per isSame and on
        // index and totalCount.
        return synthInfo != null && synthInfo.isSame(o.synthInfo) && index == o.index && totalCount == o.totalCount;
    }

    private void synthesize(String url, int bufferSize) {
        ArrayList<String> texts = new ArrayList<String>();
        // Segments, when present, take precedence; otherwise synthInfo.speaking_text is used as
        // the single text.
        if (segments != null && !segments.isEmpty()) {
            for (TtsSegment s : segments) {
                texts.add(s.text);
            }
        } else if (synthInfo != null) {
            texts.add(synthInfo.speaking_text);
        }
        // With 5 segments, totalCount 3 and index 1, end is 3 and start is 1. An index past end is
        // pulled back to end, which empties the loop, so only onStarted and onFinished fire.
        int end = totalCount > 0 ? Math.min(totalCount, texts.size()) : texts.size();
        int start = Math.max(0, Math.min(index, end));
        if (!autoAdvance) {
            // Without autoAdvance only the start segment is synthesized, so the example above
            // narrows to 1..2.
            end = Math.min(end, start + 1);
        }
        if (synthListener != null) {
            synthListener.onStarted();
        }
        long position = 0;
        byte[] buffer = new byte[Math.max(1024, bufferSize)];
        for (int i = start; i < end; i++) {
            if (cancelled) {
                return;
            }
            String text = texts.get(i);
            if (dataListener != null) {
                // The text is announced even when blank. A blank text skips the request but still
                // counts toward progress.
                dataListener.onText(text);
            }
            if (StringUtil.isNotBlank(text)) {
                try {
                    position = fetch(url, text, buffer, position);
                } catch (IOException e) {
                    if (!cancelled && synthListener != null) {
                        // Disconnecting on cancel can make the read throw, and the flag check
                        // keeps that from reaching the listener as an error. A ServerException
                        // maps to ERROR_SERVER, and any other IOException maps to ERROR_NETWORK.
                        synthListener.onError(e instanceof ServerException ? ERROR_SERVER : ERROR_NETWORK);
                    }
                    return;
                } finally {
                    connection = null;
                }
            }
            if (cancelled) {
                return;
            }
            if (progressListener != null) {
                // Reports the percent of the window done: with start 1 and end 3, segment 1
                // reports 50 and segment 2 reports 100.
                progressListener.onProgress((i - start + 1) * 100 / (end - start));
            }
        }
        if (synthListener != null) {
            synthListener.onFinished();
        }
    }

    private long fetch(String url, String text, byte[] buffer, long position) throws IOException {
        // Joins with '&' when the base URL already has a query, otherwise with '?'.
        StringBuilder q = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        q.append("speaker_no=").append(encode(synthInfo.speaker_no));
        q.append("&speaking_text=").append(encode(text));
        q.append("&speaking_rate=").append(encode(synthInfo.speaking_rate));
        q.append("&speaking_volumn=").append(encode(synthInfo.speaking_volumn));
        q.append("&default_pitch=").append(synthInfo.default_pitch);
        HttpURLConnection conn = (HttpURLConnection) new URL(q.toString()).openConnection();
        connection = conn;
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        // Any status other than 200 becomes a ServerException.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            int code = conn.getResponseCode();
            conn.disconnect();
            throw new ServerException("synth server answered " + code);
        }
        InputStream in = new BufferedInputStream(conn.getInputStream());
        try {
            skipWavHeader(in);
            int n;
            // The cancelled check stops reading between chunks. position is the running byte total
            // for the whole run, so onPosition keeps rising across segments.
            while (!cancelled && (n = in.read(buffer)) > 0) {
                position += n;
                if (dataListener != null) {
                    dataListener.onAudioData(buffer, n);
                }
                if (progressListener != null) {
                    progressListener.onPosition(position);
                }
            }
        } finally {
            in.close();
            conn.disconnect();
        }
        return position;
    }

    /** 服务返回WAV时跳过文件头，只留data块 */
    private static void skipWavHeader(InputStream raw) throws IOException {
        if (!raw.markSupported()) {
            return;
        }
        // mark(12) lets the 12 bytes read below be pushed back when the body is raw PCM;
        // BufferedInputStream supports marking.
        raw.mark(12);
        byte[] head = new byte[12];
        DataInputStream in = new DataInputStream(raw);
        in.readFully(head);
        // A WAV file opens with 'RIFF', a 4-byte size and 'WAVE'; only the first four bytes are
        // checked.
        if (!"RIFF".equals(new String(head, 0, 4, "US-ASCII"))) {
            raw.reset();
            return;
        }
        byte[] chunk = new byte[8];
        while (true) {
            in.readFully(chunk);
            // The chunk size is a little-endian 32-bit value; bytes 10 00 00 00 give 16.
            int size = (chunk[4] & 0xff) | (chunk[5] & 0xff) << 8 | (chunk[6] & 0xff) << 16 | (chunk[7] & 0xff) << 24;
            // Returns with the stream at the first sample byte, so other chunks such as 'fmt ' are
            // skipped by their size.
            if ("data".equals(new String(chunk, 0, 4, "US-ASCII"))) {
                return;
            }
            in.skipBytes(size);
        }
    }

    private static String encode(String s) throws IOException {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    private static class ServerException extends IOException {
        ServerException(String message) {
            super(message);
        }
    }
}

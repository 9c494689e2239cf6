/*
 * Plays streamed TTS: the engine's onText and onAudioData callbacks append PCM to one growing
 * array under lock and record where each text segment starts, while a play thread copies chunks
 * from that array into an AudioTrack; onAudioData also writes each block to the optional WAV
 * output. Calls go setEngine and open, then prepare, then start after the PreparedListener fires;
 * stop, release or an engine error end the run through halt. state, prepared and stopped are
 * shared between the caller, the engine callbacks and the play thread, and every listener call is
 * posted to the handler.
 */
package com.iflytek.musicplayer.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.iflytek.common.audio.WavConverter;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.TtsSegment;
import com.iflytek.musicplayer.tts.TtsEngine;
import com.iflytek.uvoice.helper.SynthListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * 流式TTS播放核心：引擎从合成服务取回的PCM(16k 16bit 单声道)先存入内存，再由播放线程写入AudioTrack，
 * 同时写入输出文件（WAV）。回调都经构造时传入的Handler发出。
 */
public class NetPlayerCore implements TtsEngine.DataListener, TtsEngine.ProgressListener, SynthListener {
    private static final int SAMPLE_RATE = 16000;
    /**
     * 16000 samples per second × 2 bytes per 16-bit sample / 1000 = 32 bytes per millisecond of
     * mono audio.
     */
    private static final int BYTES_PER_MS = SAMPLE_RATE * 2 / 1000;

    public interface BufferingListener {
        void onBufferingUpdate(NetPlayerCore core, int percent);
    }

    public interface PreparedListener {
        void onPrepared(NetPlayerCore core);
    }

    public interface CompletionListener {
        void onCompletion(NetPlayerCore core);
    }

    public interface ErrorListener {
        void onError(NetPlayerCore core, int what, int extra);
    }

    /** 开始或继续出声 */
    public interface SeekListener {
        void onSeek(NetPlayerCore core);
    }

    public interface InfoListener {
    }

    /** 数据不足，开始等待缓冲 */
    public interface StartListener {
        void onStart(NetPlayerCore core);
    }

    public interface StopListener {
        void onStop(NetPlayerCore core);
    }

    public interface PauseListener {
        void onPause(NetPlayerCore core);
    }

    private final Handler handler;
    private BufferingListener bufferingListener;
    private PreparedListener preparedListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private SeekListener seekListener;
    private InfoListener infoListener;
    private StartListener startListener;
    private StopListener stopListener;
    private PauseListener pauseListener;
    private PlayerCallback callback;

    private TtsEngine engine;
    private FileOutputStream output;
    /**
     * Default 4096 bytes, about 128 ms at 32 bytes/ms; also the prepared threshold, the play chunk
     * size and the lower bound of the AudioTrack buffer.
     */
    private int bufferSize = 4096;
    private ArrayList<TtsSegment> segments;
    private String url;

    /**
     * Volatile because the play thread polls it for pause while caller threads change it.
     */
    private volatile PlaybackState state = PlaybackState.READY;
    /**
     * Guards pcm, length, readPos, segmentOffsets, nextSegment and engineDone, and is the monitor
     * the play thread waits on for new data.
     */
    private final Object lock = new Object();
    /**
     * Holds all audio received since prepare and is never trimmed, so seeking back reuses it;
     * starts at 64 KB and grows.
     */
    private byte[] pcm = new byte[64 * 1024];
    /**
     * Bytes received so far; readPos is the play cursor within them.
     */
    private int length;
    private int readPos;
    /** 每段数据在pcm中的起始位置 */
    private final ArrayList<Integer> segmentOffsets = new ArrayList<Integer>();
    /**
     * Index in segmentOffsets of the next boundary the play thread has not yet announced.
     */
    private int nextSegment;
    /**
     * Engine index at prepare, added to local segment numbers before they are reported.
     */
    private int firstIndex;
    /**
     * Set by onFinished so the play thread stops waiting once readPos reaches length.
     */
    private boolean engineDone;
    private volatile boolean prepared;
    private volatile boolean stopped;
    private AudioTrack track;
    private Thread playThread;

    public NetPlayerCore(Handler handler) {
        this.handler = handler;
    }

    public void setBufferingListener(BufferingListener l) {
        bufferingListener = l;
    }

    public void setPreparedListener(PreparedListener l) {
        preparedListener = l;
    }

    public void setCompletionListener(CompletionListener l) {
        completionListener = l;
    }

    public void setErrorListener(ErrorListener l) {
        errorListener = l;
    }

    public void setSeekListener(SeekListener l) {
        seekListener = l;
    }

    public void setInfoListener(InfoListener l) {
        infoListener = l;
    }

    public void setStartListener(StartListener l) {
        startListener = l;
    }

    public void setStopListener(StopListener l) {
        stopListener = l;
    }

    public void setPauseListener(PauseListener l) {
        pauseListener = l;
    }

    public void setCallback(PlayerCallback c) {
        callback = c;
    }

    public void setEngine(TtsEngine engine) {
        this.engine = engine;
    }

    public void setOutput(FileOutputStream os) {
        // Any previous output is closed first, then a header is written to the new stream before
        // audio arrives.
        closeOutput();
        output = os;
        writeWavHeader();
    }

    /** 输出文件为WAV：文件头写在数据之前，数据结束时按已写长度重写 */
    private void writeWavHeader() {
        if (output != null) {
            try {
                FileChannel channel = output.getChannel();
                // Data length is file size minus the 44-byte header, clamped at 0 for a new file;
                // 32000 is the byte rate of 16 kHz 16-bit mono. The positional write leaves the
                // channel position alone.
                channel.write(ByteBuffer.wrap(WavConverter.header(Math.max(channel.size() - 44, 0), SAMPLE_RATE, 16, SAMPLE_RATE * 2)), 0);
                // Moves past the header on a fresh file but keeps the end position of a file that
                // already holds data.
                channel.position(Math.max(channel.position(), 44));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setBufferSize(int size) {
        // Zero or negative sizes are ignored and the previous value stays.
        if (size > 0) {
            bufferSize = size;
        }
    }

    public void setSegments(ArrayList<TtsSegment> segs) {
        segments = segs;
    }

    /**
     * @param url  合成服务地址
     * @param mode 1为流式播放
     */
    public void open(String url, int mode) {
        this.url = url;
        // Only stores the address; nothing is fetched until prepare.
        state = PlaybackState.OPENING;
    }

    /** 开始合成，收到足够数据后回调onPrepared */
    public void prepare() {
        if (engine == null || url == null) {
            // Without an engine or an address, reports error -1 and leaves state READY.
            postError(-1, 0);
            return;
        }
        // Reset under lock, the same guard the play thread and engine callbacks use.
        synchronized (lock) {
            length = 0;
            readPos = 0;
            nextSegment = 0;
            segmentOffsets.clear();
            engineDone = false;
        }
        prepared = false;
        stopped = false;
        state = PlaybackState.PREPARE;
        // Read before the engine starts so local segment numbers line up with the engine's own
        // index.
        firstIndex = engine.getIndex();
        if (segments != null) {
            engine.setSegments(segments);
        }
        // Listeners are attached before engine.prepare, which may start delivering text and data.
        engine.setDataListener(this);
        engine.setProgressListener(this);
        engine.setSynthListener(this);
        engine.setAutoAdvance(true);
        engine.prepare(url, bufferSize, false);
    }

    /** 开始出声，须在onPrepared之后 */
    public void start() {
        // Ignored before onPrepared, after stop, or while a run is playing or paused, so a second
        // call cannot create a second track.
        if (!prepared || stopped || state == PlaybackState.PLAYING || state == PlaybackState.PAUSED) {
            return;
        }
        state = PlaybackState.PLAYING;
        // The track buffer is the larger of the platform minimum and bufferSize.
        int min = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, bufferSize), AudioTrack.MODE_STREAM);
        track.play();
        // Playback runs on its own thread because AudioTrack.write blocks in stream mode.
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                playLoop(track);
            }
        });
        playThread.start();
    }

    /**
     * Loops until stopped: waits for data, announces segment boundaries the cursor has passed,
     * copies one chunk under lock and writes it to the track outside the lock, so a blocking write
     * never holds up onAudioData.
     */
    private void playLoop(AudioTrack out) {
        byte[] chunk = new byte[bufferSize];
        // Starts true so the first chunk posts onSeek (sound starting) without a preceding
        // onStart.
        boolean waiting = true;
        int lastSegment = -1;
        boolean finished = false;
        try {
            while (!stopped) {
                int n;
                synchronized (lock) {
                    while (readPos >= length && !engineDone && !stopped) {
                        // onStart is posted once per dry spell, not on every wake-up.
                        if (!waiting) {
                            waiting = true;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (startListener != null) startListener.onStart(NetPlayerCore.this);
                                }
                            });
                        }
                        // Woken by onAudioData, onFinished and halt; the loop condition is checked
                        // again after each wake.
                        lock.wait();
                    }
                    if (stopped) {
                        break;
                    }
                    // Engine finished and every byte played: the normal end.
                    if (readPos >= length) {
                        finished = true;
                        break;
                    }
                    // Announces each boundary at or before the cursor. Example: offsets [0,
                    // 64000], firstIndex 3; at readPos 0 it posts begin(3), and once readPos
                    // reaches 64000 it posts end(3) then begin(4). Segments sharing one offset are
                    // stepped through in a single pass.
                    while (nextSegment < segmentOffsets.size() && segmentOffsets.get(nextSegment) <= readPos) {
                        if (lastSegment >= 0) {
                            postEnd(firstIndex + lastSegment);
                        }
                        lastSegment = nextSegment;
                        postBegin(firstIndex + nextSegment);
                        nextSegment++;
                    }
                    // At most one chunk, fewer at the end of the received data.
                    n = Math.min(chunk.length, length - readPos);
                    System.arraycopy(pcm, readPos, chunk, 0, n);
                    readPos += n;
                }
                if (waiting) {
                    waiting = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (seekListener != null) seekListener.onSeek(NetPlayerCore.this);
                        }
                    });
                }
                // While paused the copied chunk is held and the thread polls every 20 ms instead
                // of waiting on lock.
                while (state == PlaybackState.PAUSED && !stopped) {
                    Thread.sleep(20);
                }
                out.write(chunk, 0, n);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // AudioTrack.stop throws IllegalStateException on an uninitialized track; catching it
            // lets release still run.
            out.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        out.release();
        // Completion, and the end of the last segment, are posted only for a natural finish; a
        // stop or interrupt skips both.
        if (finished && !stopped) {
            state = PlaybackState.READY;
            if (lastSegment >= 0) {
                postEnd(firstIndex + lastSegment);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (completionListener != null) completionListener.onCompletion(NetPlayerCore.this);
                }
            });
        }
    }

    public boolean pause() {
        if (state == PlaybackState.PLAYING) {
            // The play thread sees PAUSED and stops feeding the track, while track.pause halts the
            // sound already queued.
            state = PlaybackState.PAUSED;
            if (track != null) {
                track.pause();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (pauseListener != null) pauseListener.onPause(NetPlayerCore.this);
                }
            });
            return true;
        }
        return false;
    }

    public boolean resume() {
        if (state == PlaybackState.PAUSED) {
            state = PlaybackState.PLAYING;
            if (track != null) {
                track.play();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (seekListener != null) seekListener.onSeek(NetPlayerCore.this);
                }
            });
            return true;
        }
        return false;
    }

    public void stop() {
        // Read before halt, which sets READY, so a stop while idle posts nothing.
        boolean active = state != PlaybackState.READY;
        halt();
        if (active) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (stopListener != null) stopListener.onStop(NetPlayerCore.this);
                    if (callback != null) callback.onReset();
                }
            });
        }
    }

    private void halt() {
        // Set before notifying so the waiting play thread sees it and exits; onAudioData and
        // onError also check it to ignore late engine callbacks.
        stopped = true;
        if (engine != null) {
            engine.cancel();
        }
        synchronized (lock) {
            lock.notifyAll();
        }
        state = PlaybackState.READY;
        closeOutput();
    }

    /**
     * 跳到rate百分比处的文本段，该段数据已收到时才可以
     */
    public boolean canSeekTo(int rate) {
        // With no segment list the whole text counts as one segment.
        int total = segments != null && segments.size() > 0 ? segments.size() : 1;
        // Example: 10 segments, rate 35 gives 3; rate 100 gives 10, clamped to 9.
        int target = total * rate / 100;
        if (target >= total) target = total - 1;
        synchronized (lock) {
            // Converts to the local number; a segment before firstIndex, or one whose text has not
            // arrived yet, cannot be reached.
            int local = target - firstIndex;
            if (local < 0 || local >= segmentOffsets.size()) {
                return false;
            }
            // A true result also moves the cursor: the next read starts at that segment and
            // announces it again through nextSegment.
            readPos = segmentOffsets.get(local);
            nextSegment = local;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (seekListener != null) seekListener.onSeek(NetPlayerCore.this);
            }
        });
        return true;
    }

    public boolean isPrepared() {
        // False after stop, error or completion, since each of those sets READY.
        return prepared && state != PlaybackState.READY;
    }

    public PlaybackState getState() {
        return state;
    }

    public int getDuration() {
        // Length of the audio received so far, not of the whole text: 320000 bytes / 32 = 10000
        // ms.
        return length / BYTES_PER_MS;
    }

    public int getPosition() {
        // Based on the copy cursor, which runs ahead of what the track has actually played by the
        // audio still queued in it.
        return readPos / BYTES_PER_MS;
    }

    public void release() {
        halt();
        // Also drops every queued callback on the handler, so none fire after release.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onText(String text) {
        synchronized (lock) {
            // The segment starts at the current end of the received audio, so its text must arrive
            // before its audio.
            segmentOffsets.add(length);
        }
    }

    @Override
    public void onAudioData(byte[] data, int size) {
        if (stopped) {
            return;
        }
        synchronized (lock) {
            // Grows to double or to the exact need, whichever is larger: capacity 65536, length
            // 60000 and size 8192 need 68192, so the array becomes 131072.
            if (length + size > pcm.length) {
                byte[] grown = new byte[Math.max(pcm.length * 2, length + size)];
                System.arraycopy(pcm, 0, grown, 0, length);
                pcm = grown;
            }
            System.arraycopy(data, 0, pcm, length, size);
            length += size;
            // Wakes a play thread that is waiting for data.
            lock.notifyAll();
        }
        // Written outside the lock; on a write failure the header is updated with what is on disk
        // and output is dropped, while playback continues.
        FileOutputStream os = output;
        if (os != null) {
            try {
                os.write(data, 0, size);
            } catch (IOException e) {
                e.printStackTrace();
                writeWavHeader();
                closeOutput();
            }
        }
        // Ready once bufferSize bytes have arrived; the default 4096 bytes is about 128 ms.
        if (!prepared && length >= bufferSize) {
            notifyPrepared();
        }
    }

    @Override
    public void onProgress(final int percent) {
        post(new Runnable() {
            @Override
            public void run() {
                if (bufferingListener != null) bufferingListener.onBufferingUpdate(NetPlayerCore.this, percent);
            }
        });
    }

    @Override
    public void onPosition(long position) {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onFinished() {
        synchronized (lock) {
            engineDone = true;
            lock.notifyAll();
        }
        // Rewrites the header with the final data length before closing.
        writeWavHeader();
        closeOutput();
        // Text shorter than bufferSize never crosses the threshold, so it is marked prepared here;
        // with no audio at all, start leads straight to completion.
        if (!prepared && !stopped) {
            notifyPrepared();
        }
    }

    @Override
    public void onError(int code) {
        // Errors after stop are dropped.
        if (stopped) {
            return;
        }
        halt();
        postError(code, 0);
    }

    /**
     * Synchronized on this, and the prepared check makes it fire once even if both onAudioData and
     * onFinished call it.
     */
    private synchronized void notifyPrepared() {
        if (prepared) {
            return;
        }
        prepared = true;
        post(new Runnable() {
            @Override
            public void run() {
                // Checks stopped again because stop may run between posting and delivery.
                if (!stopped && preparedListener != null) preparedListener.onPrepared(NetPlayerCore.this);
            }
        });
    }

    private void postError(final int what, final int extra) {
        // READY is set at once; the listener runs later on the handler.
        state = PlaybackState.READY;
        post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) errorListener.onError(NetPlayerCore.this, what, extra);
            }
        });
    }

    private void postBegin(final int index) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBegin(new PlayerEvent(index));
                    // Each segment start is reported both as onBegin and as onSeekTo with the same
                    // index.
                    callback.onSeekTo(index);
                }
            }
        });
    }

    private void postEnd(final int index) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onEnd(new PlayerEvent(index));
            }
        });
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    private void closeOutput() {
        FileOutputStream os = output;
        // The field is cleared before close so later onAudioData calls find no stream.
        output = null;
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

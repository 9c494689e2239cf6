/*
 * Plays TypeNETTTS sources through a NetPlayerCore built with the handler given to the
 * constructor. init creates a fresh core and registers this player as each of its listeners.
 * setSource can route the stream into a file named by the source tag, then opens the source's name
 * with the source's TtsEngine and starts preparation. Core events become PlayerListener calls, and
 * onPrepared starts playback. Transport and position calls go to the core and return false, 0 or
 * UNINIT before init or after release.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.iflytek.musicplayer.core.NetPlayerCore;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 流式直读播放器，支持网络TTS媒体类型
 */
public class StreamPlayer extends BasePlayer implements NetPlayerCore.BufferingListener,
        NetPlayerCore.PreparedListener, NetPlayerCore.ErrorListener, NetPlayerCore.CompletionListener,
        NetPlayerCore.SeekListener, NetPlayerCore.InfoListener, NetPlayerCore.StartListener,
        NetPlayerCore.StopListener, NetPlayerCore.PauseListener {
    /**
     * Null before init and after release; setSource then returns -5.
     */
    private NetPlayerCore engine;
    /**
     * Keeps the last source given to setSource; release does not clear it.
     */
    private TtsSource currentSource = null;
    private MediaPlayerWrapper.PlayerListener listener;
    private Context mcontext;
    private Handler mhandler;

    /**
     * The handler is passed to each NetPlayerCore that init creates.
     */
    public StreamPlayer(Handler paramHandler) {
        this.mhandler = paramHandler;
    }

    public boolean supportsType(PlayerType type) {
        boolean ret = false;
        if (type != null) {
            switch (type) {
                case TypeNETTTS:
                    ret = true;
                    break;
            }
        }
        return ret;
    }

    public boolean isStreaming() {
        return false;
    }

    public void init(Context context) {
        // Calling init again releases the earlier core before a new one replaces it.
        if (engine != null) {
            release();
        }
        this.mcontext = context;
        engine = new NetPlayerCore(mhandler);

        // Together these calls route all engine events to this player.
        engine.setBufferingListener(this);
        engine.setPreparedListener(this);
        engine.setCompletionListener(this);
        engine.setErrorListener(this);
        engine.setSeekListener(this);
        engine.setInfoListener(this);
        engine.setStopListener(this);
        engine.setStartListener(this);
        engine.setPauseListener(this);
    }

    public void release() {
        if (engine != null) {
            engine.release();
            engine = null;
        }
    }

    /**
     * 播放流式音频，并将数据保存到媒体源指定的文件
     * return 0表示播放成功, < 0错误码
     */
    public int setSource(MediaSource source) {
        if (!supportsType(source.getMediaType())) {
            Log.e("CacheStreamPlayer", "播放器不兼容");
            return -2;
        }
        if (this.engine == null) {
            Log.e("CacheStreamPlayer", "你还没有调用create方法，不能使用");
            return -5;// 没有调用create方法，就不让调用
        }

        // NetTtsSource reports TypeNETTTS, so for it both this cast and the later cast to
        // NetTtsSource hold.
        this.currentSource = (TtsSource) source;
        String url = this.currentSource.getName();
        // The output file is set before open, so the stream data can be saved from the start. A
        // null tag skips saving.
        saveToFile(this.currentSource.getTag());// 保存流式数据

        this.updateState();

        // A null name skips opening but still returns 0.
        if (url != null) {
            this.engine.setEngine(((NetTtsSource) this.currentSource).getEngine());
            this.engine.open(url, 1);
            // Playback is not started here; it starts in onPrepared once the core reports
            // preparation done.
            this.engine.prepare();
        }

        return 0;
    }

    public boolean pause() {
        if (engine != null) {
            return engine.pause();
        } else
            return false;
    }

    public boolean resume() {
        if (engine != null) {
            return engine.resume();
        } else
            return false;
    }

    public int seek(int msecond) {

        return 0;
    }

    public int setRate(int rate) {

        return 0;
    }

    public int stop() {
        if (this.engine != null) {
            this.engine.stop();
        }
        return 0;
    }

    /**
     * The superclass hook does nothing, and then updateState runs.
     */
    public void onEvent(int what, int arg1) {
        super.onEvent(what, arg1);
        this.updateState();
    }

    public MediaPlayerWrapper.PlaybackState getState() {
        if (engine != null) {
            return engine.getState();
        } else
            return MediaPlayerWrapper.PlaybackState.UNINIT;
    }

    /**
     * The listener is only stored. Each core callback reads it when it fires, so a change takes
     * effect at once and null silences the events.
     */
    public void setListener(MediaPlayerWrapper.PlayerListener listener) {
        this.listener = listener;
    }

    public int getDuration() {
        if (engine != null) {
            return engine.getDuration();
        } else
            return 0;
    }

    public int getPosition() {
        if (engine == null)
            return 0;
        else
            return engine.getPosition();
    }

    public void onBufferingUpdate(NetPlayerCore netPlayerCore, int percent) {
        if (listener != null)
            listener.onBufferingUpdate(percent);
    }

    public void onCompletion(NetPlayerCore netPlayerCore) {
        if (listener != null)
            listener.onCompletion();
    }

    public void onError(NetPlayerCore netPlayerCore, int what, int extra) {
        if (listener != null)
            listener.onError(what);
    }

    /**
     * The listener hears onPrepared first, then playback starts from inside the callback, so
     * preparation always leads straight to playback.
     */
    public void onPrepared(NetPlayerCore netPlayerCore) {
        if (listener != null)
            listener.onPrepared();
        netPlayerCore.start();
    }

    /**
     * If the file cannot be opened, the exception is printed and no output is set; setSource still
     * goes on and returns 0.
     */
    private void saveToFile(String file) {
        try {
            if (file != null && this.engine != null) { // 要求保存到文件
                FileOutputStream os = new FileOutputStream(file);
                engine.setOutput(os);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void updateState() {
    }

    @Override
    public void onSeek(NetPlayerCore netPlayerCore) {
        // Core events are not mapped one to one: a seek becomes onStart, and a start becomes
        // onBufferStart.
        if (listener != null)
            listener.onStart();
    }

    @Override
    public void onStart(NetPlayerCore netPlayerCore) {
        if (listener != null)
            listener.onBufferStart();
    }

    @Override
    public void onStop(NetPlayerCore netPlayerCore) {
        // The listener always receives false for onlyPlayer.
        if (listener != null)
            listener.onStop(false);
    }

    @Override
    public void onPause(NetPlayerCore netPlayerCore) {
        if (listener != null)
            listener.onPause();
    }
}

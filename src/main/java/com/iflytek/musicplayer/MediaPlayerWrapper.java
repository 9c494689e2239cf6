/*
 * Wraps one android.media.MediaPlayer, keeps a PlaybackState and passes player events to a single
 * PlayerListener. open sets OPENING and prepares the URL asynchronously, and the prepared callback
 * calls start, which sets PLAYING, unless keepPaused is set. pause acts only from PLAYING and
 * resume only from PAUSED, while completion and errors return the state to READY. stop and reset
 * put a new MediaPlayer in place at once and release the old one on a background thread. The
 * static init should run before any wrapper is built, because each MediaPlayer created takes its
 * wake mode from that context.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayerWrapper {

    public enum PlaybackState {
        UNINIT, // 未初始化
        READY, // 准备就绪
        REQUEST_PLAY_URL, // 等待播放地址
        PREPARE, // 准备异步加载
        OPENING, // 正在打开
        PLAYING, // 正在播放
        PAUSED, // 已暂停
    }

    /**
     * Receives the wrapper's events. onError gets the codes 8, 9, 10, 11 or -1, which the error
     * and prepare handlers assign.
     */
    public interface PlayerListener {
        public void onStart();

        public void onOpening();

        public void onCompletion();

        public void onSeek(int percent);

        public void onPrepared();

        public void onStop(boolean onlyPlayer);

        public void onPause();

        public void onResume();

        public void onBufferStart();

        public void onBufferEnd();

        public void onBufferingUpdate(int percent);

        public void onError(int what);
    }

    public interface Callback {
        public void onComplete();
    }

    /**
     * createPlayer replaces this on construction, on stop, on reset and when the media server
     * dies; release sets it to null.
     */
    private MediaPlayer mediaPlayer = null;
    private static Context appContext = null;
    /**
     * Holds at most one entry, because setListener clears the list before adding.
     */
    private List<PlayerListener> listeners = new ArrayList<PlayerListener>();
    /**
     * Starts at READY. UNINIT is reported only by the players when they have no wrapper.
     */
    private PlaybackState state = PlaybackState.READY;
    private boolean keepPaused;//作用是open之后，不需要立即播放的情况
    /**
     * Read when the seek-complete event arrives. When true, playback restarts through start.
     */
    private boolean playAfterSeek = true;
    /**
     * Caches the last value read by getPosition.
     */
    private int position = 0;
    private String currentUrl = null;
    // 为true时，open只回调callback而不打开媒体
    private boolean pendingReturn = false;
    // pendingReturn时在open中回调
    private MediaPlayerWrapper.Callback callback = null;

    public PlaybackState getState() {
        return state;
    }

    private void setState(PlaybackState state) {
        this.state = state;
    }


    private static MediaPlayerWrapper instance = null;

    /**
     * The value is static, so it applies to every wrapper. Keeping the application context avoids
     * holding a shorter-lived context in a static field.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public MediaPlayerWrapper() {
        this.createPlayer();
    }

    /**
     * Builds a fresh MediaPlayer and connects all its callbacks to this wrapper. Every replacement
     * player therefore reports events in the same way as the first one.
     */
    private void createPlayer() {
        mediaPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running during playback while the screen is off.
        mediaPlayer.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer paramMediaPlayer) {
                // The state becomes READY before listeners are told, so a listener calling
                // getState in onCompletion sees READY.
                setState(PlaybackState.READY);
                notifyCompletion();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                notifyBufferingUpdate(percent);
            }
        });

        mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {
                // Listeners hear about preparation before playback starts. With keepPaused set,
                // the state stays OPENING until start or another open.
                notifyPrepared();
                if (!keepPaused)
                    start();
            }
        });

        mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {

            public void onSeekComplete(MediaPlayer mp) {
                // The flag is read when the asynchronous seek finishes, so it holds the value
                // given to the latest seek call.
                if (playAfterSeek)
                    start();
            }
        });

        mediaPlayer.setOnInfoListener(new OnInfoListener() {

            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Returning false leaves every info event unhandled.
                return false;
            }
        });

        // The listener's onError gets 8 for unknown, 9 for a dead media server and -1 for
        // anything else. Returning true marks the error as handled, so MediaPlayer does not also
        // call the completion listener.
        mediaPlayer.setOnErrorListener(new OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The state is set to READY before any branch runs, so listeners see READY inside
                // onError.
                setState(PlaybackState.READY);
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                        Log.i("somusic", "player error unknown");
                        // reset replaces the player and sends onStop before onError is sent.
                        reset();
                        notifyError(8);
                    }
                    break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                        Log.i("somusic", "player error died");
                        // After the media server dies, this player is released and a new one is
                        // built, instead of going through reset. No onStop is sent on this path.
                        mediaPlayer.release();

                        try {
                            Thread.sleep(300);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        createPlayer();
                        notifyError(9);
                    }
                    break;
                    default: {
                        reset();
                        notifyError(-1);
                    }
                    break;
                }
                return true;
            }

        });
    }

    public void setListener(PlayerListener listener) {
        // Clearing first means only the latest listener is kept.
        this.listeners.clear();
        this.listeners.add(listener);
    }

    /**
     * Any exception from the player gives 0.
     */
    public int getDuration() {
        int ret = 0;
        try {
            ret = mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        }
        return ret;
    }

    /**
     * The result is also stored in position; any exception sets both to 0.
     */
    public int getPosition() {
        try {
            position = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            position = 0;
        }
        return position;
    }

    /**
     * 打开媒体
     */
    public void open(String url) {

        // While pendingReturn is set, the URL is ignored and the flag is cleared, so one open is
        // skipped and only the callback runs.
        if (pendingReturn) {
            pendingReturn = false;
            if (callback != null)
                callback.onComplete();
        } else {
            this.currentUrl = url;
            Log.i("somusic", url);
            // OPENING is set and listeners are told before preparation begins, so an error from
            // prepareSource reaches them after onOpening.
            setState(PlaybackState.OPENING);
            notifyOpening();
            this.prepareSource(url);
        }
    }


    /**
     * 跳转
     */
    public void seek(int msecond, boolean startAfterSeek) {
        // The player is paused first, but the state stays as it was. start sets PLAYING again
        // when the seek completes with playAfterSeek true.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.seekTo(msecond);
            // The flag is set right after seekTo because seeking finishes later, in the
            // seek-complete callback.
            playAfterSeek = startAfterSeek;
        }
    }

    /**
     * 准备资源
     */
    private void prepareSource(String url) {
        // Preparation is asynchronous and continues in the prepared callback. Failures reset, return
        // the state to READY and report 10 for a bad argument, 11 for a wrong state, 8 for I/O and
        // -1 for any other exception.
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            setState(PlaybackState.READY);
            reset();
            notifyError(10);
            e.printStackTrace();
            Log.i("somusic", "player error IllegalArgumentException");
        } catch (IllegalStateException e) {
            setState(PlaybackState.READY);
            reset();
            notifyError(11);
            e.printStackTrace();
            Log.i("somusic", "player error IllegalStateException");
        } catch (IOException e) {
            setState(PlaybackState.READY);
            reset();
            notifyError(8);
            e.printStackTrace();
            Log.i("somusic", "player error ioexception");
        } catch (Exception e) {
            e.printStackTrace();
            setState(PlaybackState.READY);
            if (mediaPlayer != null)
                reset();
            notifyError(-1);
        }
    }

    /**
     * 重建播放器并通知停止
     */
    public void reset() {
        // Passing false leaves the state alone. The error and prepare handlers set READY
        // themselves before calling reset.
        recreatePlayer(false);
        this.notifyStopped();
    }

    /**
     * 停止播放
     */
    public void stop(boolean reCreate) {
        // stop(true) sets READY; stop(false) keeps the previous state even though the new player
        // is idle. Either way listeners get onStop(false).
        recreatePlayer(reCreate);
        this.notifyStopped();
    }


    private void recreatePlayer(boolean reCreate) {
        // The old player is captured before createPlayer overwrites the field.
        final MediaPlayer oldPlayer = mediaPlayer;

        createPlayer();

        if (reCreate) {

            setState(PlaybackState.READY);
        }

        // The old player is released on its own thread, so the caller does not wait for
        // MediaPlayer.release.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    oldPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 暂停播放
     */
    public boolean pause() {
        // Only PLAYING allows a pause, so OPENING, READY or PAUSED return false. An exception from
        // MediaPlayer is logged, and the state still moves to PAUSED.
        if (getState() == PlaybackState.PLAYING) {
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setState(PlaybackState.PAUSED);
            notifyPaused();
            return true;
        } else
            return false;
    }

    /**
     * 恢复播放状态
     */
    public boolean resume() {
        // Only PAUSED allows a resume. The state moves to PLAYING even if MediaPlayer.start
        // throws.
        if (getState() == PlaybackState.PAUSED) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setState(PlaybackState.PLAYING);
            notifyResumed();
            return true;
        } else
            return false;
    }

    /**
     * Each notifier calls the listeners in list order, and since setListener keeps one entry, that
     * means a single call.
     */
    private void notifyStarted() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onStart();
        }
    }

    private void notifyPrepared() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPrepared();
        }
    }

    private void notifyCompletion() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onCompletion();
        }
    }

    private void notifyPaused() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPause();
        }
    }

    private void notifyResumed() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onResume();
        }
    }

    /**
     * Every stop, whether from stop or from reset, reports onStop(false).
     */
    private void notifyStopped() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onStop(false);
        }
    }

    private void notifyOpening() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onOpening();
        }
    }

    private void notifyBufferingUpdate(int percent) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onBufferingUpdate(percent);
        }
    }

    private void notifyError(int code) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onError(code);
        }
    }

    /**
     * 是否在播放中
     */
    public boolean isPlaying() {
        boolean ret = false;
        try {
            ret = mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * 释放对象
     */
    public void release() {
        // The field is cleared before the background release, so later start and setVolume calls
        // see null. The state returns to READY, not UNINIT.
        final MediaPlayer oldPlayer = mediaPlayer;

        mediaPlayer = null;

        setState(PlaybackState.READY);

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    oldPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 设置音量
     */
    public void setVolume(float left, float right) {
        if (mediaPlayer != null)
            mediaPlayer.setVolume(left, right);
    }

    /**
     * start is called by the prepared callback, by the seek-complete callback, and directly by
     * callers when keepPaused held playback after opening.
     */
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            Log.v("app", "在播放器内部设置了播放的状态");
            setState(PlaybackState.PLAYING);
            notifyStarted();
        }
    }


}

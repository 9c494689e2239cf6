/*
 * Wraps one Android MediaPlayer for music-stream playback, tracks its lifecycle in an int state,
 * and forwards its callbacks to an optional AudioPlayerListener. Setting a source (prepare) and
 * resetting run as queued tasks on a single worker thread, while start, pause, stop, seek and
 * release act on the calling thread. Release and the queued tasks lock on the instance, so a task
 * never touches a player that release has already let go. Start only makes sense after onPrepared,
 * because prepareAsync returns before the source is ready. An error resets the player so another
 * prepare can follow.
 */
package com.iflytek.uvoice.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.view.SurfaceHolder;

import com.iflytek.common.util.StringUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioPlayer
        implements OnBufferingUpdateListener, OnCompletionListener,
        OnErrorListener, OnPreparedListener, OnSeekCompleteListener {

    /** Values held in {@link #state}. */
    private static final class PlayerState {
        static final int IDLE = 1;
        static final int INITIALIZED = 2;
        static final int PREPARED = 3;
        static final int STARTED = 4;
        static final int PAUSED = 5;
        static final int STOPPED = 6;
        static final int PLAYBACK_COMPLETE = 7;
        static final int ERROR = 8;
        static final int END = 9;
    }

    /**
     * Reset and prepare run on this one thread, in the order they were called.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Written both on the caller's thread and on the worker thread by reset and prepare.
     */
    private int state;
    /**
     * Set in the constructor and nulled by release. Each method that uses it checks for null
     * first, so after release those calls do nothing, and getDuration and getCurrentPosition
     * return 0.
     */
    private MediaPlayer player;
    private AudioPlayerListener listener;

    public AudioPlayer() {
        initPlayer();
    }

    public int getState() {
        return state;
    }

    public void setListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    public AudioPlayerListener getListener() {
        return listener;
    }

    /**
     * Registers this object for all five MediaPlayer callbacks it implements. It is called only
     * from the constructor, and release never recreates the player.
     */
    private void initPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);

        state = PlayerState.IDLE;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After onError returns false, MediaPlayer goes on to report completion. While state is
        // still ERROR, that completion becomes IDLE and is not passed to the listener.
        if (state == PlayerState.ERROR) {
            state = PlayerState.IDLE;
        } else {
            state = PlayerState.PLAYBACK_COMPLETE;
            if (listener != null) {
                listener.onCompletion(mp);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (player != null) {
            // reset only queues the player reset, so ERROR is set right away and the queued task
            // later overwrites it with IDLE.
            reset();
            state = PlayerState.ERROR;
        }

        if (listener != null) {
            listener.onPlayerError(mp, what, extra);
        }
        // Returning false lets MediaPlayer go on to call onCompletion, which is handled above.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = PlayerState.PREPARED;
        if (listener != null) {
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) {
            listener.onSeekComplete(mp);
        }
    }

    public void start() {
        if (player != null) {
            player.start();
            // isPlaying reads only this value, not the MediaPlayer. It reports playing until
            // pause, stop, reset, completion or an error changes the state.
            state = PlayerState.STARTED;
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
            state = PlayerState.PAUSED;
        }
    }

    /**
     * Abandons the current source at once, also while it is still preparing, so prepare can
     * open a source again.
     */
    public void stop() {
        if (player != null) {
            player.reset();
            state = PlayerState.STOPPED;
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (holder != null && player != null) {
            player.setDisplay(holder);
        }
    }

    /**
     * The reset runs on the worker thread, so state becomes IDLE some time after this returns. A
     * release before then leaves nothing to reset.
     */
    public void reset() {
        if (player != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (AudioPlayer.this) {
                        // Checked again under the lock because release may have nulled the player
                        // between queuing and running.
                        if (player != null) {
                            player.reset();
                            state = PlayerState.IDLE;
                        }
                    }
                }
            });
        }
    }

    /**
     * Locks on the instance, the same lock the worker tasks use, so the player is not released in
     * the middle of a reset or setDataSource. State ends as END even when the player was already
     * released.
     */
    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        state = PlayerState.END;
    }

    public void prepare(final String path) {
        // A path that StringUtil reports as blank is ignored, with no task queued and no state
        // change.
        if (!StringUtil.isBlank((CharSequence) path)) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (AudioPlayer.this) {
                        try {
                            if (player != null) {
                                player.setDataSource(path);
                                // onPrepared later moves state to PREPARED and notifies the
                                // listener.
                                player.prepareAsync();

                                // Reached only when both calls succeed. On an exception the state
                                // keeps its earlier value and the error is only printed.
                                state = PlayerState.INITIALIZED;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public boolean isPlaying() {
        return state == PlayerState.STARTED;
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public void seekTo(int pos) {
        if (player != null) {
            player.seekTo(pos);
        }
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }
}

/*
 * Plays ordinary music sources through one MediaPlayerWrapper and accepts only the TypeNORMusic
 * player type. init must run before setSource, which checks the source's type, then checks that a
 * wrapper exists, and then gives the source's name to the wrapper as the URL to open. A listener
 * may be set before or after init, because it is stored and attached to the wrapper whenever both
 * exist. Control calls go to the wrapper, and while no wrapper exists they return false, 0 or
 * UNINIT.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.util.Log;

/**
 * 普通的音频播放器，封装了MediaPlayerWrapper
 */
public class AudioPlayer extends BasePlayer {
    private MediaPlayerWrapper player;
    private MediaSource source = null;

    private MediaPlayerWrapper.PlayerListener listener;

    /**
     * Only TypeNORMusic gives true; a null type or any other constant gives false.
     */
    public boolean supportsType(PlayerType type) {
        boolean ret = false;
        if (type != null) {
            switch (type) {
                case TypeNORMusic:
                    ret = true;
                    break;
            }
        }
        return ret;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void init(Context context) {
        // Calling init again keeps the existing wrapper, so its state and listener survive.
        if (this.player == null) {
            this.player = new MediaPlayerWrapper();
            if (this.listener != null)
                this.player.setListener(this.listener);
        }
    }

    @Override
    public void release() {
        if (this.player != null) {
            // Stopping with recreation before release makes listeners receive onStop first.
            // Clearing the field afterwards lets a later init build a fresh wrapper.
            this.player.stop(true);
            this.player.release();
            this.player = null;
        }
    }

    @Override
    public int setSource(MediaSource source) {
        // The type is checked before the wrapper, so an unsupported source returns -2 even before
        // init. A supported source passed before init or after release returns -5.
        if (!supportsType(source.getMediaType())) {
            Log.e("AudioPlayer", "播放器不兼容");
            return -2;
        }
        if (this.player == null) {
            Log.e("AudioPlayer", "你还没有调用create方法，不能使用");
            return -5;
        }

        this.source = source;
        String url = this.source.getName();
        // open starts asynchronous preparation, so 0 means only that the request was handed over.
        // Errors reach the listener later.
        this.player.open(url);
        return 0;
    }

    @Override
    public boolean pause() {
        if (this.player != null) {
            return this.player.pause();
        } else
            return false;
    }

    @Override
    public boolean resume() {
        if (this.player != null) {
            return this.player.resume();
        } else
            return false;
    }

    @Override
    public int stop() {
        if (this.player != null) {
            this.player.stop(true);
        }
        return 0;
    }

    @Override
    public MediaPlayerWrapper.PlaybackState getState() {
        if (this.player != null) {
            return this.player.getState();
        } else
            return MediaPlayerWrapper.PlaybackState.UNINIT;
    }

    @Override
    public void setListener(MediaPlayerWrapper.PlayerListener listener) {
        this.listener = listener;
        if (this.player != null && this.listener != null)
            this.player.setListener(this.listener);
    }

    @Override
    public int getDuration() {
        if (this.player != null)
            return this.player.getDuration();
        else
            return 0;
    }

    @Override
    public int getPosition() {
        if (this.player != null)
            return this.player.getPosition();
        else
            return 0;
    }

    @Override
    public int seek(int msecond) {
        // Passing true makes the wrapper restart playback when the seek completes. The method
        // returns 0 whether or not a wrapper exists.
        if (this.player != null)
            this.player.seek(msecond, true);
        return 0;
    }

    @Override
    public int setRate(int rate) {

        return 0;
    }
}

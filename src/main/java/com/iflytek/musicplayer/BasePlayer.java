/*
 * Sets the contract shared by the players. setSource accepts a media source whose player type
 * passes supportsType, and the transport, state and position calls then act on that source.
 * onEvent is an empty hook that subclasses may extend.
 */
package com.iflytek.musicplayer;

import android.content.Context;

public abstract class BasePlayer {

    public abstract boolean supportsType(PlayerType type);

    public abstract boolean isStreaming();

    public abstract void init(Context context);

    public abstract void release();

    /**
     * The implementations here return 0 on success, -2 for an incompatible type and -5 when called
     * before init.
     */
    public abstract int setSource(MediaSource source);

    public abstract boolean pause();

    public abstract boolean resume();

    public abstract int stop();

    public abstract MediaPlayerWrapper.PlaybackState getState();

    public abstract void setListener(MediaPlayerWrapper.PlayerListener listener);

    public abstract int getDuration();

    public abstract int getPosition();

    public abstract int seek(int msecond);

    public abstract int setRate(int rate);

    public void onEvent(int event, int param) {
    }
}

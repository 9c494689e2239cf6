/*
 * Plays cache sources through one MediaPlayerWrapper and accepts only the TYPE_CACHE player type.
 * For a CacheSource the name given to the wrapper is its proxy URL, so playback reads through that
 * proxy. init creates the wrapper once and applies any stored listener. release stops, frees and
 * clears the wrapper, after which setSource returns -5 until init runs again, and the other calls
 * return false, 0 or UNINIT.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.util.Log;

public class CachePlayer extends BasePlayer {
    private MediaPlayerWrapper player;

    private MediaPlayerWrapper.PlayerListener listener;

    /**
     * Any type other than TYPE_CACHE, including null, gives false.
     */
    public boolean supportsType(PlayerType type) {
        boolean ret = false;
        if (type != null) {
            switch (type) {
                case TYPE_CACHE:
                    ret = true;
                    break;
            }
        }
        return ret;
    }

    public boolean isStreaming() {
        return false;
    }

    @Override
    public void init(Context context) {
        if (this.player == null) {
            this.player = new MediaPlayerWrapper();
            if (this.listener != null)
                this.player.setListener(this.listener);
        }
    }

    @Override
    public void release() {
        if (this.player != null) {
            this.player.stop(true);
            this.player.release();
            this.player = null;
        }
    }

    @Override
    public int setSource(MediaSource source) {
        // The type check comes first, so -2 wins over -5 when both apply. The source is not kept
        // in a field; only its name is used.
        if (!supportsType(source.getMediaType())) {
            Log.e("CachePlayer", "播放器不兼容");
            return -2;
        }
        if (this.player == null) {
            Log.e("CachePlayer", "你还没有调用create方法，不能使用");
            return -5;
        }

        String url = source.getName();
        // A CacheSource names its proxy URL here, which is null if its original URL was blank.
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
    public int seek(int msecond) {
        // The wrapper restarts playback once the seek completes, and 0 is returned either way.
        if (this.player != null)
            this.player.seek(msecond, true);
        return 0;
    }

    @Override
    public int stop() {
        // stop(true) puts the wrapper back to READY and sends onStop. 0 is returned whether or not
        // a wrapper exists.
        if (this.player != null) {
            this.player.stop(true);
        }
        return 0;
    }

    @Override
    public MediaPlayerWrapper.PlaybackState getState() {
        if (this.player != null)
            return this.player.getState();
        else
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
    public int setRate(int rate) {

        return 0;
    }

}

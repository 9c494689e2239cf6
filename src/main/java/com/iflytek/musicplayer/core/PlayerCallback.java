/*
 * Callbacks for segmented playback: the start and end of each segment, a reset, and a seek to a
 * segment index.
 */
package com.iflytek.musicplayer.core;

/**
 * 分段播放的进度回调
 */
public interface PlayerCallback {
    void onBegin(PlayerEvent event);

    void onEnd(PlayerEvent event);

    void onReset();

    void onSeekTo(int index);
}

/*
 * An immutable event carrying the index of the text segment that began or ended playing.
 */
package com.iflytek.musicplayer.core;

/**
 * 播放事件，index为开始或结束播放的文本段
 */
public class PlayerEvent {
    public final int index;

    public PlayerEvent(int index) {
        this.index = index;
    }
}

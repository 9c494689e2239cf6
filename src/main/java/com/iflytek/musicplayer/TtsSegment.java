/*
 * Serializable pair of segment text and its line tag.
 */
package com.iflytek.musicplayer;

import java.io.Serializable;

/**
 * 一段合成文本，text为朗读的内容，tag为该行的标签
 */
public class TtsSegment implements Serializable {
    public String text;
    public String tag;
}

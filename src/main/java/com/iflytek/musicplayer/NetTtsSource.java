/*
 * Text-to-speech source for the TypeNETTTS player. It carries a TtsEngine and a segment list along
 * with the text and background-music settings of TtsSource. StreamPlayer gives this engine to its
 * NetPlayerCore before opening the source. Two sources match when the other source's name equals
 * this text, the cache keys are equal (two nulls count as equal), and the engines are the same
 * object or match through TtsEngine.matches.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import com.iflytek.musicplayer.tts.TtsEngine;

import java.util.ArrayList;

public class NetTtsSource extends TtsSource {
    private TtsEngine engine;
    private ArrayList<TtsSegment> segments = null;

    public NetTtsSource(String text, Context context, String bgMusicUrl,
                        String bgMusicDir, String bgMusicFileName) {
        super(text, context, bgMusicUrl, bgMusicDir, bgMusicFileName);
    }

    public void setEngine(TtsEngine eng) {
        this.engine = eng;
    }

    public TtsEngine getEngine() {
        return this.engine;
    }

    /**
     * The list is stored by reference, not copied.
     */
    public void setSegments(ArrayList<TtsSegment> segs) {
        this.segments = segs;
    }

    public ArrayList<TtsSegment> getSegments() {
        return this.segments;
    }

    /** 流式播放开始前需缓冲的数据量(字节) */
    public int getBufferSize() {
        // The size is fixed at 4096 bytes whatever the engine or text.
        return 4096;
    }

    @Override
    protected boolean sourceMatches(MediaSource rhs) {
        boolean ret = false;
        if (rhs == null || (!(rhs instanceof NetTtsSource)))
            ret = false;
        else {
            // Compares this source's text with the other source's name.
            boolean tlen = (text.equals(rhs.getName()));
            boolean modelEq = (cacheKey == ((NetTtsSource) rhs).getCacheKey())
                    || (cacheKey == null ? false : (cacheKey
                    .equals(((NetTtsSource) rhs).getCacheKey())));
            // Checking references first makes two null engines match. A null engine here with a
            // non-null engine there gives false.
            boolean engineEq = engine == ((NetTtsSource) rhs).getEngine()
                    || (engine == null ? false : engine
                    .matches(((NetTtsSource) rhs).getEngine()));
            ret = (tlen && modelEq && engineEq);
        }
        return ret;
    }


    public PlayerType getMediaType() {
        return PlayerType.TypeNETTTS;
    }

    @Override
    public boolean isPrefetch() {
        return true;
    }
}

package com.iflytek.musicplayer;

import android.content.Context;

import java.util.ArrayList;

/**
 * TTS source carrying voice parameters. It routes as TypeIFLYTTS.
 */
public class IflyTtsSource extends TtsSource {
    public String voice;
    public String tone;
    public String language;
    public String encoding;
    public String format;
    public String speed2;
    public int sampleRate;
    private ArrayList<TtsSegment> segments = null;
    // 当前播放文本在媒体源中的偏移量
    private int offset;
    private int length;

    public void setSegments(ArrayList<TtsSegment> segs) {
        segments = segs;
    }

    public ArrayList<TtsSegment> getSegments() {
        return segments;
    }

    public void setOffset(int o) {
        this.offset = o;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setLength(int l) {
        this.length = l;
    }

    public int getLength() {
        return this.length;
    }

    public IflyTtsSource(String text, Context context, String fileManagerPath,
                         String tag, String cacheKey, String voice, String tone,
                         String language, String format, String encoding, String _speed2,
                         int _sampleRate) {
        super(text, context, fileManagerPath, tag, cacheKey);

        this.voice = voice;
        this.tone = tone;
        this.language = language;
        this.format = format;
        this.encoding = encoding;
        this.speed2 = _speed2;
        this.sampleRate = _sampleRate;
    }

    @Override
    public PlayerType getMediaType() {
        return PlayerType.TypeIFLYTTS;
    }

    /**
     * Matches only another IflyTtsSource whose voice, tone, language, format, speed2, sampleRate
     * and cacheKey all agree. Text is not compared.
     */
    @Override
    public boolean sourceMatches(MediaSource rhs) {
        boolean ret = false;

        if (rhs == null || (!(rhs instanceof IflyTtsSource))) {
            ret = false;
        } else {
            // A null field on this side never matches, even when the other side is also null.
            boolean v1 = (voice == null) ? false : (voice
                    .equals(((IflyTtsSource) rhs).voice));
            boolean v2 = (tone == null) ? false : (tone
                    .equals(((IflyTtsSource) rhs).tone));
            boolean v3 = (language == null) ? false : (language
                    .equals(((IflyTtsSource) rhs).language));
            // Only cacheKey treats two nulls as equal. For example, both keys null with all other
            // fields equal gives true, but both voices null gives false.
            boolean v7 = (cacheKey == ((IflyTtsSource) rhs).getCacheKey())
                    || ((cacheKey == null) ? false : (cacheKey
                    .equals(((IflyTtsSource) rhs).getCacheKey())));
            boolean v4 = (format == null) ? false : (format
                    .equals(((IflyTtsSource) rhs).format));
            boolean v5 = (speed2 == null) ? false : (speed2
                    .equals(((IflyTtsSource) rhs).speed2));
            boolean v6 = (sampleRate == ((IflyTtsSource) rhs).sampleRate);
            ret = (v1 && v2 && v3 && v4 && v5 && v6 && v7);
        }

        return ret;
    }
}

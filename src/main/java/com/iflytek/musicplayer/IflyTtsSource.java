/*
 * Holds the text and voice settings for a TTS request played by the TypeIFLYTTS player, on top of
 * the background-music fields handled by TtsSource. The constructor sets the voice parameters as
 * public fields. The segment list, segment count and start index have setters, so they can be
 * filled in after construction. sourceMatches decides whether two requests are the same by
 * comparing the voice parameters and the cache key.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import java.util.ArrayList;

public class IflyTtsSource extends TtsSource {
    public String speakingText;
    public String voiceName;
    public String speakingRate;
    public String ttsResPath;
    public String engineType;
    public String speakingVolume;
    public int pitch;
    /**
     * The setter stores the caller's list by reference, so later changes to that list show through
     * getSegments.
     */
    private ArrayList<TtsSegment> segments = null;
    // 播放的段落数，不大于0时为全部段落
    private int totalCount;
    /**
     * Holds the index of the first segment to play; nothing here checks it against the size of the
     * segment list.
     */
    private int startIndex;

    public void setSegments(ArrayList<TtsSegment> segs) {
        segments = segs;
    }

    public ArrayList<TtsSegment> getSegments() {
        return segments;
    }

    public void setTotalCount(int o) {
        this.totalCount = o;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setStartIndex(int l) {
        this.startIndex = l;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public IflyTtsSource(String text, Context context, String bgMusicUrl,
                         String bgMusicDir, String bgMusicFileName, String speakingText, String voiceName,
                         String speakingRate, String engineType, String ttsResPath, String speakingVolume,
                         int pitch) {
        // The display text goes to TtsSource. speakingText is kept separately, and only
        // speakingText takes part in matching.
        super(text, context, bgMusicUrl, bgMusicDir, bgMusicFileName);

        this.speakingText = speakingText;
        this.voiceName = voiceName;
        this.speakingRate = speakingRate;
        this.engineType = engineType;
        this.ttsResPath = ttsResPath;
        this.speakingVolume = speakingVolume;
        this.pitch = pitch;
    }

    @Override
    public PlayerType getMediaType() {
        return PlayerType.TypeIFLYTTS;
    }

    /**
     * Matches only another IflyTtsSource whose speakingText, voiceName, speakingRate, engineType,
     * speakingVolume, pitch and cacheKey all agree. The text field is not compared.
     */
    @Override
    public boolean sourceMatches(MediaSource rhs) {
        boolean ret = false;

        if (rhs == null || (!(rhs instanceof IflyTtsSource))) {
            ret = false;
        } else {
            // Each string field counts as equal only when it is non-null on this side and equals
            // the other side. A null here makes the whole match false, even if the other side is
            // also null.
            boolean v1 = (speakingText == null) ? false : (speakingText
                    .equals(((IflyTtsSource) rhs).speakingText));
            boolean v2 = (voiceName == null) ? false : (voiceName
                    .equals(((IflyTtsSource) rhs).voiceName));
            boolean v3 = (speakingRate == null) ? false : (speakingRate
                    .equals(((IflyTtsSource) rhs).speakingRate));
            // Only cacheKey treats two nulls as equal. For example, both keys null with all other
            // fields equal gives true, but both speakingTexts null gives false.
            boolean v7 = (cacheKey == ((IflyTtsSource) rhs).getCacheKey())
                    || ((cacheKey == null) ? false : (cacheKey
                    .equals(((IflyTtsSource) rhs).getCacheKey())));
            boolean v4 = (engineType == null) ? false : (engineType
                    .equals(((IflyTtsSource) rhs).engineType));
            boolean v5 = (speakingVolume == null) ? false : (speakingVolume
                    .equals(((IflyTtsSource) rhs).speakingVolume));
            // pitch is a primitive int, so two sources left at 0 match on it.
            boolean v6 = (pitch == ((IflyTtsSource) rhs).pitch);
            ret = (v1 && v2 && v3 && v4 && v5 && v6 && v7);
        }

        return ret;
    }
}

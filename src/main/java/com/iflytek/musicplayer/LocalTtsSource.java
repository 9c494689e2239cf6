/*
 * Holds text for the TypeLOCALTTS player, with the background-music settings handled by TtsSource.
 * Two sources match when the other source's name equals this text and both cache keys are equal,
 * where two null keys count as equal.
 */
package com.iflytek.musicplayer;

import android.content.Context;

public class LocalTtsSource extends TtsSource {
    public LocalTtsSource(String text, Context context, String bgMusicUrl,
                          String bgMusicDir, String bgMusicFileName) {
        super(text, context, bgMusicUrl, bgMusicDir, bgMusicFileName);
    }

    @Override
    public PlayerType getMediaType() {
        return PlayerType.TypeLOCALTTS;
    }

    @Override
    protected boolean sourceMatches(MediaSource rhs) {
        boolean ret = false;
        if (rhs == null || (!(rhs instanceof LocalTtsSource)))
            ret = false;
        else {
            // Compares this source's text with the other source's name.
            boolean tlen = (text.equals(rhs.getName()));
            // Checking references first lets two null keys match. Otherwise a null key on this
            // side gives false.
            boolean modelEq = (cacheKey == ((LocalTtsSource) rhs).getCacheKey())
                    || (cacheKey == null ? false : (cacheKey
                    .equals(((LocalTtsSource) rhs).getCacheKey())));
            ret = (tlen && modelEq);
        }
        return ret;
    }
}

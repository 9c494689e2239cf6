/*
 * Events that AudioPlayer forwards from its MediaPlayer. onCompletion is not sent for a completion
 * that follows an error.
 */
package com.iflytek.uvoice.audio;

import android.media.MediaPlayer;

public interface AudioPlayerListener {

    void onPrepared(MediaPlayer mediaPlayer);

    void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);

    boolean onPlayerError(MediaPlayer mediaPlayer, int what, int extra);

    void onSeekComplete(MediaPlayer mediaPlayer);

    void onCompletion(MediaPlayer mediaPlayer);
}

/*
 * Callback interface through which the local background-music logic drives its page: the scan
 * dialog and scan errors, the music list, playback state changes and stopping playback.
 */
package com.iflytek.uvoice.create.view;

import com.iflytek.domain.bean.BgMusic;

import java.util.ArrayList;

/**
 * 本地配乐页面：扫描、列表与播放状态的显示
 */
public interface MusicCallback {

    void showScanDialog();

    void onScanError(int code, String msg);

    void showScanError();

    void showLocalMusic(ArrayList<BgMusic> musics);

    void onLocalMusicLoaded(ArrayList<BgMusic> musics);

    void onMusicStateChanged(int statId);

    void showNoMusicDialog(BgMusic music);

    void notifyAdapterChanged();

    void stopPlayback();
}

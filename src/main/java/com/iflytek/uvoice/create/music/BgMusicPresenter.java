/*
 * Forwards background-music playback commands (start, pause, stop, play a local file, add or
 * remove a track) to a BgMusicManager and relays the manager's and BgMusicBiz's events to a
 * MusicCallback view. The constructor creates the manager and sets this presenter as its listener,
 * so every scan, progress and removal event comes back through the overridden callbacks. Each
 * callback checks that the view listener is non-null before passing the event on. Call release
 * when the screen is done; it frees the manager's playback resources and then unregisters its
 * receivers.
 */
package com.iflytek.uvoice.create.music;

import android.content.Context;

import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.uvoice.biz.BgMusicBiz;
import com.iflytek.uvoice.create.bgmusic.BgMusicManager;
import com.iflytek.uvoice.create.view.MusicCallback;

import java.util.ArrayList;

public class BgMusicPresenter implements BgMusicBiz.Callback, BgMusicManager.Listener {

    private Context context;

    private BgMusicManager musicManager;

    private MusicCallback listener;

    public BgMusicPresenter(Context context, MusicCallback listener){
        this.context = context;
        // The presenter is passed to the manager's constructor and also set through setListener.
        // As a result, one object receives both the BgMusicBiz and the BgMusicManager callbacks.
        musicManager = new BgMusicManager(context, this);
        musicManager.setListener(this);
        this.listener = listener;
    }

    public void stop(){
        if(musicManager != null){
            musicManager.stop();
        }
    }

    public void start(){
        if(musicManager != null){
            musicManager.start(context);
        }
    }

    public void pause(){
        if(musicManager != null){
            musicManager.pause();
        }
    }

    /**
     * An existing local file plays from initprogress; a path with no file on disk makes the view
     * report the music as missing; a blank path does nothing.
     */
    public void playLocalMusic(BgMusic music, int initprogress){
        // A null music is ignored, so the caller gets no dialog and no playback.
        if(musicManager != null && music != null){
            if(StringUtil.isNotBlank(music.mLocalSrcPath)){
                if(FileUtil.exists(music.mLocalSrcPath)){
                    musicManager.playFile(music.mLocalSrcPath, initprogress, 0);
                }else{
                    if(listener != null){
                        listener.showNoMusicDialog(music);
                    }
                }
            }
        }
    }

    public void addMusic(BgMusic music){
        if(musicManager != null && music != null){
            musicManager.addMusic(music);
        }
    }

    public void removeMusic(BgMusic music){
        if(musicManager != null && music != null){
                musicManager.removeMusic(music);
        }
    }

    @Override
    public void onLocalLoaded(ArrayList<BgMusic> list) {
        if(listener != null){
            listener.showLocalMusic(list);
        }
    }

    @Override
    public void onLoadStart() {
        if(listener != null){
            listener.showScanDialog();
        }
    }

    @Override
    public void onError(int code, String msg) {
        if(listener != null){
            listener.onScanError(code, msg);
        }
    }

    @Override
    public void onListUpdated(ArrayList<BgMusic> result) {
        if(listener != null){
            listener.onLocalMusicLoaded(result);
        }
    }

    @Override
    public void onLoadEnd() {
        if(listener != null){
            listener.showScanError();
        }
    }

    @Override
    public void onProgress(int progress) {
        if(listener != null){
            listener.onMusicStateChanged(progress);
        }
    }

    @Override
    public void onMusicMissing(BgMusic music) {
        if(listener != null){
            listener.showNoMusicDialog(music);
        }
    }

    @Override
    public void onMusicRemoved(BgMusic music) {
        // A removal only asks the view to refresh its adapter; the removed item itself is not
        // passed on.
        if(listener != null){
            listener.notifyAdapterChanged();
        }
    }

    public void release() {
        if(musicManager != null){
            // Playback resources are released before the receivers are unregistered, and both run
            // on every call.
            musicManager.releaseResources();
            musicManager.unregisterReceivers();
        }
    }

}
